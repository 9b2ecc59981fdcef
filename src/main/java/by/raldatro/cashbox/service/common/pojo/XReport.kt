/*
 * Immutable value bundling one cash register's shift figures: identifiers, shift opening date,
 * sale count and numbering range, and counters.
 */
package by.raldatro.cashbox.service.common.pojo

import java.util.Date

data class XReport(
    val cashRegisterId: Long,
    val unp: Long,
    val shiftOpenDate: Date,
    val number: Long,
    val salesCount: Long,
    val firstSaleNumber: Long,
    val lastSaleNumber: Long,
    val counters: List<Counter>
)
