/*
 * Describes one X report for a cash register: shift opening date, sale number range, and one
 * ReportCounter per entry in reportCounters.
 */
package by.raldatro.corelib.cashbox.pojo.report

import by.raldatro.corelib.cashbox.pojo.token.TokenRegistrationInfo
import java.util.Date

/**
 * Open for subclassing, and not a data class, so equals compares identity.
 */
open class XReport(
    val cashRegisterId: Long,
    val reportNumber: Long,
    val shiftOpenDate: Date,
    val reportCounters: List<ReportCounter>,
    val salesCount: Long,
    val firstSaleNumber: Long,
    val lastSaleNumber: Long,
    val unp: Long,
    val tokenInfo: TokenRegistrationInfo
)
