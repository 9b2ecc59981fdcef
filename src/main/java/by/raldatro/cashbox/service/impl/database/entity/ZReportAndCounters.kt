/*
 * Pairs one Z report row with its counter rows as a single value.
 */
package by.raldatro.cashbox.service.impl.database.entity

data class ZReportAndCounters(
    val zReport: ZReportEntity,

    val counters: List<ReportCounterEntity>
)
