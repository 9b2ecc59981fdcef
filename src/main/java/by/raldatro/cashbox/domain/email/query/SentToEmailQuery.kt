/*
 * Parameters for emailing documents: recipient address and the document ids to send.
 */
package by.raldatro.cashbox.domain.email.query

data class SentToEmailQuery(
    val email: String,
    val docIds: List<String>
)
