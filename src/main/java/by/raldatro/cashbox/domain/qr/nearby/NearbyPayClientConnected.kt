/*
 * NearbyPayEvent subtype holding a client name; instances with equal names are equal.
 */
package by.raldatro.cashbox.domain.qr.nearby

data class NearbyPayClientConnected(val clientName: String) : NearbyPayEvent()
