/*
 * Unchecked exception that carries an integer status and puts it into its message text.
 */
package by.raldatro.corelib.cashbox.pojo.printer

class PrinterException(
    val status: Int
) : RuntimeException("printerStatus:$status")
