/*
 * Holds only the email address used by the X report send request.
 */
package by.raldatro.cashbox.service.api

data class SendXReportInputData(
        val email: String
)
