/*
 * Carries one sale to print, with a copy flag, a print type and optional header and footer lines.
 */
package by.raldatro.cashbox.print.query

import by.raldatro.corelib.cashbox.pojo.printer.PrintLine
import by.raldatro.corelib.cashbox.pojo.printer.PrintType
import by.raldatro.corelib.cashbox.pojo.sale.Sale

data class PrintSaleQuery(
    val sale: Sale,
    val isCopy: Boolean,
    val type: PrintType,
    val header: List<PrintLine>? = null,
    val footer: List<PrintLine>? = null
)
