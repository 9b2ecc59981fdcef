/*
 * Builds a POST to the cheque send-to-email endpoint. The body holds the target email, the build
 * time and a value array of document ids, and is passed through createSignedJson with the token
 * repository and certificate.
 */
package by.raldatro.cashbox.domain.http

import by.raldatro.cashbox.domain.createSignedJson
import by.raldatro.cashbox.domain.http.base.PostHttpRequest
import by.raldatro.corelib.cashbox.token.TokenRepository
import com.google.gson.JsonArray
import com.google.gson.JsonObject

class SendChequeToEmailHttpRequest(
    hostUrl: String,
    tokenRepository: TokenRepository,
    certificate: ByteArray,
    email: String,
    docIds: List<String>
) : PostHttpRequest(
    url = "$hostUrl/proxy/rsCashAppsWeb/noauth/avcashdesk/checks/send-to-email",
    signedJson = createSignedJson(tokenRepository,
        json = JsonObject().apply {
            addProperty("email", email)
            addProperty("request_time", System.currentTimeMillis())
            /**
             * The ids keep the list's order, and duplicates are sent as given. An empty list
             * yields an empty array rather than omitting the key.
             */
            add("value", JsonArray().apply {
                docIds.forEach { docId ->
                    add(docId)
                }
            })
        }.toString(),
        cert = certificate
    )
)
