/*
 * Parameters for emailing an X report: recipient address and the report itself.
 */
package by.raldatro.cashbox.domain.email.query

import by.raldatro.corelib.cashbox.pojo.report.XReport

data class SentXReportToEmailQuery(
    val email: String,
    val xreport: XReport
)
