/*
 * Pairs an amount with an overage, which is null if not given.
 */
package by.raldatro.corelib.cashbox.pojo.sale

import java.math.BigDecimal

data class SumWithOverage(
        val value: BigDecimal,
        val overage: BigDecimal? = null
)
