/*
 * Immutable parameter bundle with no defaults, so every caller must supply all three values.
 */
package by.raldatro.cashbox.domain.token.query

data class SyncCashboxQuery(
    val defaultCertRevokedMessage: String,
    val notifyUpdated: Boolean,
    val requireNetwork: Boolean
)
