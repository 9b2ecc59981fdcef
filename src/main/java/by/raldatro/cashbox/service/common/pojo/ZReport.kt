/*
 * Immutable value carrying the same shift fields as XReport, plus its own string id, a date and
 * optional extras text that may be null.
 */
package by.raldatro.cashbox.service.common.pojo

import java.util.Date

data class ZReport(
        val id: String,
        val date: Date,
        val cashRegisterId: Long,
        val unp: Long,
        val shiftOpenDate: Date,
        val number: Long,
        val salesCount: Long,
        val firstSaleNumber: Long,
        val lastSaleNumber: Long,
        val counters: List<Counter>,
        val extras: String?
)
