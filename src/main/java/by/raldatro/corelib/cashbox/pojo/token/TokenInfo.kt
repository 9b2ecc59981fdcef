/*
 * Bundles a token's information, credentials, authorization state and open shift; only the
 * pending-document count and the send-error flag can be changed.
 */
package by.raldatro.corelib.cashbox.pojo.token

data class TokenInfo(
    val information: Information,
    val credentials: CashboxCredentials,
    val isAuthorized: Boolean,
    var countNotSendDocuments: Int,
    var hasErrorSendReport: Boolean,
    val openedShift: Shift? = null
)
