/*
 * Builds a PUT to the temp-password endpoint with no headers. The body is passed straight in as
 * UTF-8 JSON with an application/json content type.
 */
package by.raldatro.cashbox.domain.http

import by.raldatro.corelib.cashbox.pojo.token.HttpRequest
import com.google.gson.JsonObject
import kotlin.text.Charsets

class ChangePasswordHttpRequest(
    hostUrl: String,
    login: String,
    oldPassword: String,
    newPassword: String
) : HttpRequest(
    "$hostUrl/rsCashAppsWeb/noauth/login/temp-password",
    HttpRequest.Method.PUT,
    null,
    HttpRequest.Body(
        "application/json",
        JsonObject().apply {
            addProperty("login", login)
            addProperty("oldPassword", oldPassword)
            /**
             * Unlike AppListUnsignedHttpRequest, both passwords go into the body as given, with no
             * createHash step.
             */
            addProperty("newPassword", newPassword)
        }.toString().toByteArray(Charsets.UTF_8)
    ),
    false
)
