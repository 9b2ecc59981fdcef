/*
 * Holds the result of a card operation as nullable string and enum fields, and builds a text key
 * from four of them. The enums map integer codes to entry and verification modes.
 */
package by.raldatro.corelib.cashbox.pojo.cardcheck

data class CardCheck(
    val operation: Operation? = null,
    val amount: String? = null,
    val currency: String? = null,
    val fiscalNumber: String? = null,
    val number: String? = null,
    val responseCode: String? = null,
    val responseText: String? = null,
    val rrn: String? = null,
    val authCode: String? = null,
    val receipt: String? = null,
    val serverTime: String? = null,
    val terminalId: String? = null,
    val aid: String? = null,
    val maskedCardNum: String? = null,
    val entryMode: EntryMode? = null,
    val verificationMethod: VerificationMethod? = null,
    val extras: String? = null
) {
    companion object {
        /**
         * Joins the operation type, amount, currency and fiscal number with underscores, and a
         * null part prints as "null": PAYMENT, "10.00", null, "5" gives "payment_10.00_null_5".
         * The other fields are not part of the key.
         */
        fun genKey(operation: Operation?, amount: String?, currency: String?, fiscalNumber: String?): String {
            return "${operation?.type}_${amount}_${currency}_${fiscalNumber}"
        }
    }

    /**
     * Uses this check's own four key fields, so two checks that differ only in other fields get
     * the same key.
     */
    fun genKey(): String = genKey(operation, amount, currency, fiscalNumber)

    enum class Operation(val type: String) {
        PAYMENT("payment"),
        REFUND("refund"),
        ROLLBACK("rollback")
    }

    enum class EntryMode(val value: Int) {
        MAG(1),
        EMV(2),
        CTLS(4);

        companion object {
            /**
             * Any unlisted code, such as 3, returns null instead of throwing.
             */
            fun fromValue(value: Int) = when (value) {
                MAG.value -> MAG
                EMV.value -> EMV
                CTLS.value -> CTLS
                else -> null
            }
        }
    }

    enum class VerificationMethod(val value: Int) {
        NONE(0),
        SIGN(1),
        PIN(2);

        companion object {
            /**
             * Code 0 maps to NONE, while an unknown code returns null.
             */
            fun fromValue(value: Int) = when (value) {
                NONE.value -> NONE
                SIGN.value -> SIGN
                PIN.value -> PIN
                else -> null
            }
        }
    }
}
