/*
 * Optional cashier id and header/footer print lines; every field defaults to null.
 */
package by.raldatro.cashbox.externalapi.input

import by.raldatro.corelib.cashbox.pojo.printer.PrintLine

data class CloseShiftInputData(
        val cashierId: String? = null,
        val header: List<PrintLine>? = null,
        val footer: List<PrintLine>? = null
)
