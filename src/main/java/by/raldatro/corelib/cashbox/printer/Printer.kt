/*
 * Declares drawing operations for a receipt printer: text, blank lines, label-value rows,
 * dividers, QR codes and a reset.
 */
package by.raldatro.corelib.cashbox.printer

import by.raldatro.corelib.cashbox.pojo.printer.Align
import by.raldatro.corelib.cashbox.pojo.printer.TextParams

interface Printer {
    fun printText(
        text: String,
        textParams: TextParams = TextParams.DEFAULT,
        align: Align = Align.LEFT
    )

    fun printEmptyLines(count: Int, height: Int? = null)

    /**
     * With no aligns given, the row's alignment is left to the implementation.
     */
    fun printListItem(
        label: String,
        value: String,
        centerValue: String? = null,
        textParams: TextParams = TextParams.DEFAULT,
        aligns: Array<Align>? = null
    )

    fun printHorizontalDivider()

    fun printQR(valueForEncoding: String)

    fun reset()

    companion object {
        // PrinterManager.defaultWidth returns this value unless overridden.
        const val DEFAULT_WIDTH = 384
    }
}
