/*
 * Enumerates the three payment kinds a sale can be paid by.
 */
package by.raldatro.corelib.cashbox.pojo.sale

enum class PaymentType {
    CARD, CASH, OTHER
}
