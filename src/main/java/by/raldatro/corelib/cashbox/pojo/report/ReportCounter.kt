/*
 * Holds one currency's running totals for a report, mostly as pairs of an operation count (Long)
 * and its summed amount (BigDecimal), plus cash-in and income balance. As a data class, it gets
 * equality, copy and toString built from every field.
 */
package by.raldatro.corelib.cashbox.pojo.report

import by.raldatro.corelib.cashbox.pojo.currency.Currency
import java.math.BigDecimal

/**
 * Sale totals are split into cashless and cash parts, and this class does not check that they add
 * up to saleSum.
 */
data class ReportCounter(
    val currency: Currency,
    val cashIn: BigDecimal,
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
    val correctionSum: BigDecimal,
    val payCount: Long,
    val paySum: BigDecimal,
    val payRollbackCount: Long,
    val payRollbackSum: BigDecimal,
    val moneybackRollbackCount: Long,
    val moneybackRollbackSum: BigDecimal,
    val incomeBalance: BigDecimal
)
