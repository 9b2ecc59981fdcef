/*
 * Immutable parameter bundle in which only notifyUpdated must be passed; the other two fields fall
 * back to their defaults.
 */
package by.raldatro.cashbox.domain.token.query

data class CashboxInfoQuery(
    val checkIsInitialized: Boolean = false,
    val defaultCertRevokedMessage: String = "",
    val notifyUpdated: Boolean
)
