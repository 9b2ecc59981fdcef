/*
 * Counts of unsent documents and events, each with its error text.
 */
package by.raldatro.cashbox.service.api

data class SyncStatusOutputData(
        val notSentDocuments: Int,
        val documentsError: String,
        val notSentEvents: Int,
        val eventsError: String?
)
