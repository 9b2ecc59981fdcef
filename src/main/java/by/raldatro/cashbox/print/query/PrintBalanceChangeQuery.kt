/*
 * Requests printing a given cheque, with a copy flag, a print type and optional extra lines.
 */
package by.raldatro.cashbox.print.query

import by.raldatro.corelib.cashbox.pojo.cheque.Cheque
import by.raldatro.corelib.cashbox.pojo.printer.PrintLine
import by.raldatro.corelib.cashbox.pojo.printer.PrintType

data class PrintBalanceChangeQuery(
  val cheque: Cheque,
  val isCopy: Boolean,
  val type: PrintType,
  val useDefaultWidth: Boolean = false,
  val printInfo: List<PrintLine>? = null,
  val header: List<PrintLine>? = null,
  val footer: List<PrintLine>? = null
)
