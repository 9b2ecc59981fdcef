/*
 * Three size levels used by PrintLine and TextParams, where TextParams defaults to MIDDLE.
 */
package by.raldatro.corelib.cashbox.pojo.printer

enum class Size {
    SMALL,
    MIDDLE,
    LARGE
}
