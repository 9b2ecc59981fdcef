/*
 * Holds three string code constants as compile-time values.
 */
package by.raldatro.cashbox.service.core

object OpCode {
    const val RALDATRO = "90"
    const val WEBKASSA = "910000002"
    const val CASHBOX = "365"
}
