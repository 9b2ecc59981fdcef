/*
 * Event carrying a URL and a pre-cash document id after a presale is created.
 */
package by.raldatro.cashbox.domain.qr.epos

data class EposPresaleCreatedEvent(val url: String, val preCashDocId: Long) : EposEvent()
