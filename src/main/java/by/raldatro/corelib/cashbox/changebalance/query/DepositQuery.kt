/*
 * Input for a cash deposit: amount plus an optional cashier id override.
 */
package by.raldatro.corelib.cashbox.changebalance.query

import by.raldatro.corelib.cashbox.pojo.currency.Amount

data class DepositQuery(val amount: Amount, val cashierId: String? = null)
