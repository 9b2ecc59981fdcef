/*
 * Builds an unsigned POST to the non-proxied app-list endpoint, identifying the caller by login
 * and password instead of a certificate.
 */
package by.raldatro.cashbox.domain.http

import by.raldatro.cashbox.domain.createHash
import by.raldatro.cashbox.domain.http.base.PostHttpRequest
import com.google.gson.JsonObject

class AppListUnsignedHttpRequest(
    hostUrl: String,
    login: String,
    password: String,
    version: String,
    model: Int,
    salt: String?
) : PostHttpRequest(
    "$hostUrl/rsCashAppsWeb/noauth/cb-versions/install-apps-pk-by-login",
    JsonObject().apply {
        addProperty("login", login)
        /**
         * The password is never sent as given; it goes through createHash with the salt, which may
         * be null.
         */
        addProperty("password", createHash(password, salt))
        addProperty("appVersionName", version)
        addProperty("model", model)
    }.toString(),
    false
)
