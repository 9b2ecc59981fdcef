/*
 * Builds a POST request to the salt-pk endpoint of the given host. The body is a JSON object with
 * the login and the current time, passed through createSignedJson with the token repository and
 * certificate.
 */
package by.raldatro.cashbox.domain.http

import by.raldatro.cashbox.domain.createSignedJson
import by.raldatro.cashbox.domain.http.base.PostHttpRequest
import by.raldatro.corelib.cashbox.token.TokenRepository
import com.google.gson.JsonObject

class SaltHttpRequest(
    hostUrl: String,
    tokenRepository: TokenRepository,
    certificate: ByteArray,
    login: String
) : PostHttpRequest(
    url = "$hostUrl/proxy/rsCashAppsWeb/noauth/avcashdesk/salt-pk",
    signedJson = createSignedJson(tokenRepository,
        json = JsonObject().apply {
            addProperty("login", login)
            /**
             * The time is read once, when the object is constructed, so a request that is built
             * early and sent later carries its build time.
             */
            addProperty("request_time", System.currentTimeMillis())
        }.toString(),
        cert = certificate
    )
)
