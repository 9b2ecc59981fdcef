/*
 * Bundles a cancellation amount with a correction count and a correction sum into one use-case
 * parameter.
 */
package by.raldatro.corelib.cashbox.cheque.query

import by.raldatro.corelib.cashbox.pojo.currency.Amount
import java.math.BigDecimal

data class CancellationQuery(
    val amount: Amount,
    val correctionsCount: Int,
    val correctionsSum: BigDecimal
)
