/*
 * Declares how HTTP requests can be handled locally: isNeedEmulation decides per request, given
 * Information that may be null, and httpExecute returns the response as a Single.
 */
package by.raldatro.corelib.cashbox.token

import by.raldatro.corelib.cashbox.pojo.token.HttpRequest
import by.raldatro.corelib.cashbox.pojo.token.HttpResponse
import by.raldatro.corelib.cashbox.pojo.token.Information

import io.reactivex.Single

interface EmulatorHttpHandler {
    fun httpExecute(request: HttpRequest): Single<HttpResponse>
    fun isNeedEmulation(request: HttpRequest, info: Information?): Boolean
}
