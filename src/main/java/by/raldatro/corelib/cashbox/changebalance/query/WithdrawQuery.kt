/*
 * Withdrawal input: amount, an optional cashier id, and a shift-closing flag that defaults to
 * false.
 */
package by.raldatro.corelib.cashbox.changebalance.query

import by.raldatro.corelib.cashbox.pojo.currency.Amount

data class WithdrawQuery(
        val amount: Amount,
        val isShiftClosing: Boolean = false,
        val cashierId: String? = null
)
