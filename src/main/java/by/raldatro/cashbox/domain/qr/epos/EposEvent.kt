/*
 * Sealed base for Epos events, with two named state codes.
 */
package by.raldatro.cashbox.domain.qr.epos

sealed class EposEvent {
    companion object {
        const val STATE_PAYED = 10
        const val STATE_CANCELLED_BY_BANK = 200
    }
}
