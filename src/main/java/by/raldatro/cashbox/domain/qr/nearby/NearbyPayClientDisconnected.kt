/*
 * NearbyPayEvent subtype holding a client name, compared by value like its connected counterpart.
 */
package by.raldatro.cashbox.domain.qr.nearby

data class NearbyPayClientDisconnected(val clientName: String) : NearbyPayEvent()
