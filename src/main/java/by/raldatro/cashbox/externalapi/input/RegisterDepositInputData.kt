/*
 * Holds a deposit amount with an optional cashier id and three print-line lists; only the amount
 * is required.
 */
package by.raldatro.cashbox.externalapi.input

import by.raldatro.corelib.cashbox.pojo.currency.Amount
import by.raldatro.corelib.cashbox.pojo.printer.PrintLine

data class RegisterDepositInputData(
        val amount: Amount,
        val cashierId: String? = null,
        val printInfo: List<PrintLine>? = null,
        val header: List<PrintLine>? = null,
        val footer: List<PrintLine>? = null
)
