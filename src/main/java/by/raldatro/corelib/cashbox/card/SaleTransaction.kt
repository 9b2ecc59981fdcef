/*
 * Card sale request: the amount to charge and the cheque number it belongs to.
 */
package by.raldatro.corelib.cashbox.card

import by.raldatro.corelib.cashbox.pojo.currency.Amount

data class SaleTransaction(val amount: Amount, val chequeNumber: Long)
