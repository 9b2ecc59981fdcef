/*
 * Lists the three ways a printer can be connected: Bluetooth, network or USB.
 */
package by.raldatro.corelib.cashbox.printer

enum class PrinterConnectionType {
    BLUETOOTH,
    NETWORK,
    USB
}
