/*
 * Immutable input holding a currency list and a cashier id that defaults to null.
 */
package by.raldatro.cashbox.domain.shift.query

import by.raldatro.corelib.cashbox.pojo.currency.Currency

data class CloseShiftQuery(
    val currencies: List<Currency>,
    val cashierId: String? = null,
)
