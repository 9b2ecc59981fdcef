/*
 * Builds a POST to the crash-report-pk endpoint, sending the caller's report JSON plus
 * request_time through createSignedJson with the token repository and certificate.
 */
package by.raldatro.cashbox.domain.http

import by.raldatro.cashbox.domain.createSignedJson
import by.raldatro.cashbox.domain.http.base.PostHttpRequest
import by.raldatro.corelib.cashbox.token.TokenRepository
import com.google.gson.JsonObject

class SendCrashReportHttpRequest(
    hostUrl: String,
    tokenRepository: TokenRepository,
    certificate: ByteArray,
    val reportJson: JsonObject
) : PostHttpRequest(
    url = "$hostUrl/proxy/rsCashAppsWeb/noauth/avcashdesk/crash-report-pk",
    signedJson = createSignedJson(tokenRepository,
        json = reportJson.apply {
            /**
             * apply mutates the caller's object, so request_time stays in it and in the public
             * reportJson property. Building again from the same object overwrites the value.
             */
            addProperty("request_time", System.currentTimeMillis())
        }.toString(),
        cert = certificate
    )
)
