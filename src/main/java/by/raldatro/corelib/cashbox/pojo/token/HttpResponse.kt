/*
 * Holds an HTTP response's status, optional message, raw body and header lists, with equality and
 * hashing that compare the body array by content rather than identity.
 */
package by.raldatro.corelib.cashbox.pojo.token

data class HttpResponse(val code: Int,
                        val message: String?,
                        val body: ByteArray,
                        val headers: HashMap<String, List<String>>) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as HttpResponse

        if (code != other.code) return false
        if (message != other.message) return false
        // Byte-by-byte comparison, so two separately read bodies with equal bytes still match.
        if (!body.contentEquals(other.body)) return false
        if (headers != other.headers) return false

        return true
    }

    override fun hashCode(): Int {
        var result = code
        // A null message hashes to 0 through Kotlin's nullable hashCode extension, consistent with
        // equals treating two null messages as equal.
        result = 31 * result + message.hashCode()
        result = 31 * result + body.contentHashCode()
        result = 31 * result + headers.hashCode()
        return result
    }
}
