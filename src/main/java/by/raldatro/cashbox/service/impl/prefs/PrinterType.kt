/*
 * Defines three printer type constants, whose ordinals follow declaration order.
 */
package by.raldatro.cashbox.service.impl.prefs

enum class PrinterType {
    ESCPOS, IMAGE, BLUETOOTH
}
