/*
 * Builds a signed POST to the precashdocs endpoint. The JSON body carries the given id as preDocID
 * plus request_time. Only the URL path and the constructor parameter name set it apart from the
 * cancel request.
 */
package by.raldatro.cashbox.domain.http.epos

import by.raldatro.cashbox.domain.createSignedJson
import by.raldatro.cashbox.domain.http.base.PostHttpRequest
import by.raldatro.corelib.cashbox.token.TokenRepository

import com.google.gson.JsonObject

class EposPreCashDocsHttpRequest(
        hostUrl: String,
        tokenRepository: TokenRepository,
        certificate: ByteArray,
        preCashDocId: Long
) : PostHttpRequest(
        hostUrl + "/proxy/rsCashAppsWeb/noauth/precashdocs",
        createSignedJson(tokenRepository,
                JsonObject().apply {
                    addProperty("preDocID", preCashDocId)
                    /**
                     * The time is read once at construction, so the signed body records when the
                     * object was built.
                     */
                    addProperty("request_time", System.currentTimeMillis())
                }.toString(),
                certificate
        )
)
