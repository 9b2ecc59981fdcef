package by.raldatro.corelib.cashbox.pojo.token

/**
 * HTTP request executed by TokenRepository.httpExecute.
 * peltelinEncryption: true for the fiscal server and its cabinet proxy (/proxy/..., /cashdoc/...),
 * false for plain endpoints
 */
open class HttpRequest(
    val url: String,
    val method: Method,
    val headers: Map<String, List<String>>? = null,
    val body: Body? = null,
    val peltelinEncryption: Boolean = true
) {
    enum class Method { GET, POST, PUT }

    class Body(val contentType: String, val content: ByteArray)
}
