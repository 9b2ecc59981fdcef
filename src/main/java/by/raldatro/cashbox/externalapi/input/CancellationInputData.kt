/*
 * Holds a cancellation's amount plus correction count and sum; none has a default.
 */
package by.raldatro.cashbox.externalapi.input

import by.raldatro.corelib.cashbox.pojo.currency.Amount
import java.math.BigDecimal

data class CancellationInputData(
        val amount: Amount,
        val correctionsCount: Int,
        val correctionsSum: BigDecimal
)
