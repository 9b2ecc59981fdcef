/*
 * Groups two empty marker classes that signal a printer error or success.
 */
package by.raldatro.corelib.cashbox.printer

class PrinterEvents {

    class PrinterError

    class PrinterOK
}
