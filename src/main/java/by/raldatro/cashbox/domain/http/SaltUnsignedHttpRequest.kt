/*
 * Builds a POST to the crypto salt endpoint whose body is the bare JSON {"value": login}, with no
 * createSignedJson step and peltelinEncryption false.
 */
package by.raldatro.cashbox.domain.http

import by.raldatro.cashbox.domain.http.base.PostHttpRequest
import com.google.gson.JsonObject

class SaltUnsignedHttpRequest(
    hostUrl: String,
    login: String
) : PostHttpRequest(
    url = "$hostUrl/rsCashAppsWeb/noauth/crypto/salt",
    signedJson = JsonObject().apply {
        addProperty("value", login)
    }.toString(),
    peltelinEncryption = false
)
