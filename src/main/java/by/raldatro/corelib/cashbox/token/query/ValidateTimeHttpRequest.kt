/*
 * Builds a GET request to hostUrl followed by /cashdoc/version, so a trailing slash in hostUrl
 * gives a double slash.
 */
package by.raldatro.corelib.cashbox.token.query

import by.raldatro.corelib.cashbox.pojo.token.HttpRequest

class ValidateTimeHttpRequest(hostUrl: String) : HttpRequest(
    "$hostUrl/cashdoc/version",
    HttpRequest.Method.GET
)
