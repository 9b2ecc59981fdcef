/*
 * Builds a signed POST to the proxied login endpoint. Login, password and construction time are
 * placed in JSON, and createSignedJson wraps it with the certificate.
 */
package by.raldatro.cashbox.domain.http

import by.raldatro.cashbox.domain.createSignedJson
import by.raldatro.cashbox.domain.http.base.PostHttpRequest
import by.raldatro.corelib.cashbox.token.TokenRepository
import com.google.gson.JsonObject

class LoginHttpRequest(
    hostUrl: String,
    tokenRepository: TokenRepository,
    certificate: ByteArray,
    val login: String,
    val password: String
) : PostHttpRequest(
    "$hostUrl/proxy/rsCashAppsWeb/noauth/avcashdesk/login-pk",
    createSignedJson(
        tokenRepository,
        JsonObject().apply {
            /**
             * Login and password are public vals, so callers can still read them after the request
             * is built. Both are sent unhashed inside the signed JSON.
             */
            addProperty("login", login)
            addProperty("password", password)
            addProperty("request_time", System.currentTimeMillis())
        }.toString(),
        certificate
    )
)
