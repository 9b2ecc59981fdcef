/*
 * Bundles a goods report with the print type used to render it.
 */
package by.raldatro.cashbox.print.query

import by.raldatro.cashbox.domain.pojo.goods.GoodsReport
import by.raldatro.corelib.cashbox.pojo.printer.PrintType

data class PrintGoodsReportQuery(
    val report: GoodsReport,
    val type: PrintType
)
