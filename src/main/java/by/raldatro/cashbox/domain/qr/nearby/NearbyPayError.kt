/*
 * NearbyPayEvent subtype carrying one error message string, compared by value.
 */
package by.raldatro.cashbox.domain.qr.nearby

data class NearbyPayError(val errorMessage: String): NearbyPayEvent()
