/*
 * Sealed root for these events, so a when over its subtypes can be exhaustive.
 */
package by.raldatro.cashbox.domain.qr.nearby

sealed class NearbyPayEvent
