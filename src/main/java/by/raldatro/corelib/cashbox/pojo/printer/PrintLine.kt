/*
 * Holds one text value with optional size, alignment and bold flag, each null unless given.
 */
package by.raldatro.corelib.cashbox.pojo.printer

data class PrintLine(
    val value: String,
    val size: Size? = null,
    val align: Align? = null,
    val isBold: Boolean? = null
)
