/*
 * Input for an X report, with a print flag and optional header and footer.
 */
package by.raldatro.cashbox.externalapi.input

import by.raldatro.corelib.cashbox.pojo.printer.PrintLine

data class XReportInputData(
        val print: Boolean,
        val header: List<PrintLine>? = null,
        val footer: List<PrintLine>? = null
)
