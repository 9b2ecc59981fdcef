/*
 * Builds a signed POST to the precashdocs cancel endpoint. Its JSON body holds the document id and
 * the current time in milliseconds, and createSignedJson signs it with the certificate.
 */
package by.raldatro.cashbox.domain.http.epos

import by.raldatro.cashbox.domain.createSignedJson
import by.raldatro.cashbox.domain.http.base.PostHttpRequest
import by.raldatro.corelib.cashbox.token.TokenRepository

import com.google.gson.JsonObject

class EposCancelHttpRequest(
    hostUrl: String,
    tokenRepository: TokenRepository,
    certificate: ByteArray,
    docId: Long
) : PostHttpRequest(
    hostUrl + "/proxy/rsCashAppsWeb/noauth/precashdocs/cancel",
    createSignedJson(tokenRepository,
        JsonObject().apply {
            addProperty("preDocID", docId)
            addProperty("request_time", System.currentTimeMillis())
        }.toString(),
        certificate
    )
)
