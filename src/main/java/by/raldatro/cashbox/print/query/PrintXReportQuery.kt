/*
 * Carries an X report to print, with optional header and footer lines.
 */
package by.raldatro.cashbox.print.query

import by.raldatro.corelib.cashbox.pojo.printer.PrintLine
import by.raldatro.corelib.cashbox.pojo.printer.PrintType
import by.raldatro.corelib.cashbox.pojo.report.XReport

/**
 * Defaults: not for shift closing, printed as IMAGE.
 */
data class PrintXReportQuery(
    val xReport: XReport,
    val forShiftClosing: Boolean = false,
    val type: PrintType = PrintType.IMAGE,
    val header: List<PrintLine>? = null,
    val footer: List<PrintLine>? = null
)
