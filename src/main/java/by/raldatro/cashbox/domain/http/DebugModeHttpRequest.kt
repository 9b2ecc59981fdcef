/*
 * Builds a signed POST to the proxied debug-mode endpoint. createSignedJson wraps a minimal JSON
 * body using the token repository and certificate.
 */
package by.raldatro.cashbox.domain.http

import by.raldatro.cashbox.domain.createSignedJson
import by.raldatro.cashbox.domain.http.base.PostHttpRequest
import by.raldatro.corelib.cashbox.token.TokenRepository
import com.google.gson.JsonObject

class DebugModeHttpRequest(
    hostUrl: String,
    tokenRepository: TokenRepository,
    certificate: ByteArray
) : PostHttpRequest(
    "$hostUrl/proxy/rsCashAppsWeb/noauth/avcashdesk/debug-mode-pk",
    createSignedJson(
        tokenRepository,
        JsonObject().apply {
            /**
             * The timestamp is the body's only field; everything else in the payload comes from
             * createSignedJson.
             */
            addProperty("request_time", System.currentTimeMillis())
        }.toString(),
        certificate
    )
)
