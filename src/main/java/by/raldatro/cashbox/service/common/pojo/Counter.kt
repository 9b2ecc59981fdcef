/*
 * Per-currency totals: each operation kind keeps a Long count and a BigDecimal sum, and sales also
 * keep separate cashless and cash sums.
 */
package by.raldatro.cashbox.service.common.pojo

import java.math.BigDecimal

/**
 * As a data class, equals, hashCode and copy cover all seventeen fields, and since every field is
 * val, changing one total means calling copy.
 */
data class Counter(val currency: String,
                   val saleCount: Long,
                   val saleSum: BigDecimal,
                   val saleCashlessSum: BigDecimal,
                   val saleCashSum: BigDecimal,
                   val moneyBackCount: Long,
                   val moneyBackSum: BigDecimal,
                   val depositCount: Long,
                   val depositSum: BigDecimal,
                   val withdrawCount: Long,
                   val withdrawSum: BigDecimal,
                   val cancelCount: Long,
                   val cancelSum: BigDecimal,
                   val rollbackCount: Long,
                   val rollbackSum: BigDecimal,
                   val correctionCount: Long,
                   val correctionSum: BigDecimal)
