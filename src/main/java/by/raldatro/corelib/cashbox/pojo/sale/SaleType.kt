/*
 * Holds sale kind codes as compile-time Int constants instead of an enum.
 */
package by.raldatro.corelib.cashbox.pojo.sale

class SaleType {
    companion object {
        const val PLAIN = 0
        const val EAN = 1
        const val SERVICE = 3
    }
}
