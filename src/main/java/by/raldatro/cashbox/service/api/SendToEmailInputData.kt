/*
 * Pairs one email address with the list of cheque ids to send.
 */
package by.raldatro.cashbox.service.api

data class SendToEmailInputData(
        val email: String,
        val chequeIds: List<String>
)
