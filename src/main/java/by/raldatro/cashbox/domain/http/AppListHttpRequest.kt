/*
 * Builds a POST to the proxied app-list endpoint, identifying the device by certificate. The JSON
 * of app version, model and time is wrapped by createSignedJson using the token repository.
 */
package by.raldatro.cashbox.domain.http

import by.raldatro.cashbox.domain.createSignedJson
import by.raldatro.cashbox.domain.http.base.PostHttpRequest
import by.raldatro.corelib.cashbox.token.TokenRepository
import com.google.gson.JsonObject

class AppListHttpRequest(
    hostUrl: String,
    tokenRepository: TokenRepository,
    certificate: ByteArray,
    version: String,
    model: Int
) : PostHttpRequest(
    "$hostUrl/proxy/rsCashAppsWeb/noauth/cb-versions/install-apps-pk-by-cert",
    createSignedJson(
        tokenRepository,
        JsonObject().apply {
            addProperty("appVersionName", version)
            addProperty("model", model)
            /**
             * The timestamp is taken when the object is constructed, so each instance carries its
             * own creation time.
             */
            addProperty("request_time", System.currentTimeMillis())
        }.toString(),
        certificate
    )
)
