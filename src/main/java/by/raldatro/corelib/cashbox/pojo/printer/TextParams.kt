/*
 * Pairs a non-null size with a bold flag, defaulting to MIDDLE and not bold, and DEFAULT holds one
 * shared instance with those values.
 */
package by.raldatro.corelib.cashbox.pojo.printer

data class TextParams(
    val size: Size = Size.MIDDLE,
    val isBold: Boolean = false
) {
    companion object {
        val DEFAULT = TextParams()
    }
}
