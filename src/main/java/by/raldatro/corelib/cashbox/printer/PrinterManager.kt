/*
 * Declares access to a printer, where print runs a Printer callback for a PrintType and emits a
 * String.
 */
package by.raldatro.corelib.cashbox.printer

import by.raldatro.corelib.cashbox.pojo.printer.PrintType
import io.reactivex.Single
import java.io.IOException

interface PrinterManager {

    val defaultWidth: Int
        get() = Printer.DEFAULT_WIDTH

    @set:Throws(IOException::class)
    var printerName: String


    /**
     * By default the printer cannot be changed, and availablePrinters emits a list holding only
     * the current printerName.
     */
    fun canChangePrinter(): Boolean = false

    val availablePrinters: Single<List<String>>
        get() = Single.just(listOf(printerName))

    fun print(type: PrintType, callback: Printer.() -> String): Single<String>
}
