/*
 * Requests printing a cheque identified only by its id, with a copy flag, a print type and an
 * optional header and footer.
 */
package by.raldatro.cashbox.print.query

import by.raldatro.corelib.cashbox.pojo.printer.PrintLine
import by.raldatro.corelib.cashbox.pojo.printer.PrintType

data class PrintChequeByIdQuery(
        val chequeId: String,
        val isCopy: Boolean,
        val type: PrintType,

        val header: List<PrintLine>? = null,
        val footer: List<PrintLine>? = null
)
