/*
 * Lists three alignment constants, which PrintLine takes as its optional align.
 */
package by.raldatro.corelib.cashbox.pojo.printer

enum class Align {
    LEFT,
    CENTER,
    RIGHT
}
