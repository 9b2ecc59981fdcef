/*
 * Wraps a signed JSON string in a POST request whose body is its UTF-8 bytes, sent as
 * application/json.
 */
package by.raldatro.cashbox.domain.http.base

import by.raldatro.corelib.cashbox.pojo.token.HttpRequest

open class PostHttpRequest(
    url: String,
    signedJson: String,
    peltelinEncryption: Boolean = true
) : HttpRequest(
    url,
    Method.POST,
    null,
    Body("application/json", signedJson.toByteArray()),
    peltelinEncryption
)
