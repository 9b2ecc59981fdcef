/*
 * Names a cheque by id to reprint, with optional header and footer lines.
 */
package by.raldatro.cashbox.externalapi.input

import by.raldatro.corelib.cashbox.pojo.printer.PrintLine

data class PrintCopyInputData(
        val chequeId: String,
        val header: List<PrintLine>? = null,
        val footer: List<PrintLine>? = null
)
