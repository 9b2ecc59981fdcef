/*
 * Builds the signed POST that UpdateGoodsUseCase sends to download every goods item.
 * createSignedJson wraps a timestamp-only JSON with the certificate.
 */
package by.raldatro.cashbox.domain.http

import by.raldatro.cashbox.domain.createSignedJson
import by.raldatro.cashbox.domain.http.base.PostHttpRequest
import by.raldatro.corelib.cashbox.token.TokenRepository
import com.google.gson.JsonObject

class LoadGoodsHttpRequest(
    hostUrl: String,
    tokenRepository: TokenRepository,
    certificate: ByteArray
) : PostHttpRequest(
    "$hostUrl/proxy/rsCashAppsWeb/noauth/avcashdesk/warehouse/upload/goods-all",
    createSignedJson(
        tokenRepository,
        JsonObject().apply {
            /**
             * The body holds only the time, so the request selects no subset and always asks for
             * the whole catalogue.
             */
            addProperty("request_time", System.currentTimeMillis())
        }.toString(),
        certificate
    )
)
