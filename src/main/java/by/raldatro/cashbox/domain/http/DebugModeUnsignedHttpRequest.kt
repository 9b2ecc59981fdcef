/*
 * Describes a plain GET of the debug-mode info endpoint with JSON_HEADER, no body and no
 * createSignedJson step.
 */
package by.raldatro.cashbox.domain.http

import by.raldatro.cashbox.domain.JSON_HEADER
import by.raldatro.corelib.cashbox.pojo.token.HttpRequest

class DebugModeUnsignedHttpRequest(
    hostUrl: String
) : HttpRequest(
    "$hostUrl/rsCashAppsWeb/noauth/info/debug-mode",
    HttpRequest.Method.GET,
    JSON_HEADER,
    null,
    false
)
