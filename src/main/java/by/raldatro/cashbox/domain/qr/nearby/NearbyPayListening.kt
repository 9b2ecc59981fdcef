/*
 * NearbyPayEvent subtype holding a single string named data, compared by value.
 */
package by.raldatro.cashbox.domain.qr.nearby

data class NearbyPayListening(val data: String) : NearbyPayEvent()
