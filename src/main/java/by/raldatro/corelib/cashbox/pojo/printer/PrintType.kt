/*
 * Declares three constants, POS, IMAGE and IMAGE_NOT_SCALE, with no data or behaviour attached.
 */
package by.raldatro.corelib.cashbox.pojo.printer

enum class PrintType {
    POS,
    IMAGE,
    IMAGE_NOT_SCALE
}
