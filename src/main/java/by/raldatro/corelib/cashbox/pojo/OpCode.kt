/*
 * Lists the operator codes this library accepts and checks a given code against them.
 */
package by.raldatro.corelib.cashbox.pojo

object OpCode {
    // WebKassa, прод
    const val WEBKASSA_PROD = "2"

    // WebKassa, тест
    const val WEBKASSA_TEST = "910000002"

    // R-Digital
    const val RALDATRO = "90"

    // CashBox (ЭкЧ)
    const val CASHBOX = "365"

    // эмулятор онлайнкасс
    const val EMULATOR = "Unknown"

    /**
     * Matching is exact string equality, so "02" or a different letter case of the emulator code
     * returns false.
     */
    fun isSupported(operatorCode: String): Boolean {
        return when (operatorCode) {
            WEBKASSA_PROD, RALDATRO, CASHBOX, WEBKASSA_TEST, EMULATOR -> true
            else -> false
        }
    }
}
