/*
 * Builds a signed POST to the proxied device-info endpoint. Its JSON carries the construction time
 * and the serial number, and createSignedJson wraps it with the certificate.
 */
package by.raldatro.cashbox.domain.http

import by.raldatro.cashbox.domain.createSignedJson
import by.raldatro.cashbox.domain.http.base.PostHttpRequest
import by.raldatro.corelib.cashbox.token.TokenRepository
import com.google.gson.JsonObject

class InfoHttpRequest(
    hostUrl: String,
    tokenRepository: TokenRepository,
    certificate: ByteArray,
    serialNumber: String
) : PostHttpRequest(
    "$hostUrl/proxy/rsCashAppsWeb/noauth/avcashdesk/info-pk",
    createSignedJson(
        tokenRepository,
        JsonObject().apply {
            addProperty("request_time", System.currentTimeMillis())
            /**
             * The serial number goes under the short key "sn", not a longer name.
             */
            addProperty("sn", serialNumber)
        }.toString(),
        certificate
    )
)
