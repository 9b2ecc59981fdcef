/*
 * Declares what a token device manager hands out: the preferences manager, the currently available
 * token device, and a blocking HTTP or HTTPS execution helper.
 */
package by.raldatro.cashbox.service.common.token

import by.raldatro.cashbox.service.common.PrefsManager
import by.raldatro.corelib.cashbox.pojo.token.HttpRequest
import by.raldatro.corelib.cashbox.pojo.token.HttpResponse
import java.io.IOException

interface TokenDeviceManager {

    fun getPrefsManager(): PrefsManager

    /**
     * Nullable, so callers must handle the case where no token device is available.
     */
    fun getToken(): TokenDevice?

    /**
     * execute HTTP or HTTPS request and return result
     */
    @Throws(IOException::class)
    fun httpExecute(httpRequest: HttpRequest): HttpResponse
}
