/*
 * Creates and keeps at most one open fiscal token device, and forwards HTTP requests either
 * through the fiscal server client or over a plain connection. getToken lazily builds the token
 * manager from the fiscalTokenConfig value and opens the first listed device. For the USB backend
 * it also starts a detach watcher. Both the watcher and the device's token() failures call
 * unplugged, which drops the cached device under the same monitor getToken uses, so the next
 * getToken opens a device again.
 */
package by.raldatro.cashbox.service.impl.token

import by.peltelin.softwarecashdesk.fiscalserver.http.HttpHeaders
import by.peltelin.softwarecashdesk.fiscalserver.http.HttpRequestBody
import by.peltelin.softwarecashdesk.fiscaltoken.FiscalTokenConfig
import by.peltelin.softwarecashdesk.fiscaltoken.FiscalTokenManager
import by.peltelin.softwarecashdesk.fiscaltoken.impl.DefaultFiscalTokenManagerFactory
import by.raldatro.cashbox.service.common.PrefsManager
import by.raldatro.cashbox.service.common.ServiceRepository
import by.raldatro.cashbox.service.common.token.TokenDevice
import by.raldatro.cashbox.service.common.token.TokenDeviceManager
import by.raldatro.cashbox.service.core.FilePrefs
import by.raldatro.cashbox.service.core.FiscalFactory
import by.raldatro.cashbox.service.core.logEvent
import by.raldatro.cashbox.service.impl.checker.UsbChecker
import by.raldatro.cashbox.service.impl.repository.LogEvent
import by.raldatro.corelib.cashbox.pojo.token.HttpRequest
import by.raldatro.corelib.cashbox.pojo.token.HttpResponse
import by.raldatro.corelib.domain.utils.Logger
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import javax.inject.Inject
import by.peltelin.softwarecashdesk.fiscalserver.http.HttpRequest as FiscalHttpRequest

/**
 * Opens the first fiscal token found and keeps it until it is unplugged.
 * app.properties key fiscalTokenConfig: class name of the token backend factory, empty for USB.
 */
class ServiceTokenDeviceManager @Inject constructor(
    private val logger: Logger,
    private val fiscalFactory: FiscalFactory,
    private val serviceRepository: ServiceRepository,
    private val prefsManager: PrefsManager
) : TokenDeviceManager {

    private companion object {
        const val TAG = "ServiceTokenDeviceManager"
        const val FISCAL_TOKEN_CONFIG = "fiscalTokenConfig"
    }

    /**
     * Read once at construction. An empty value selects the USB backend and is the only case that
     * starts the detach watcher.
     */
    private val tokenConfig = FilePrefs().get(FISCAL_TOKEN_CONFIG, "")
    /**
     * Both fields are guarded by this object's monitor: getToken is synchronized, and unplugged
     * clears token inside synchronized(this).
     */
    private var tokenManager: FiscalTokenManager? = null
    private var token: ServiceTokenDevice? = null

    override fun getPrefsManager(): PrefsManager = prefsManager

    /**
     * Returns the cached device when there is one. Once created, the token manager is reused even
     * when no device was found. An empty device list gives null silently; any exception is logged
     * and also gives null, so a later call tries again.
     */
    @Synchronized
    override fun getToken(): TokenDevice? {
        token?.let { return it }
        return try {
            val manager = tokenManager ?: DefaultFiscalTokenManagerFactory(FiscalTokenConfig(tokenConfig)).create()
                .also { tokenManager = it }
            val info = manager.deviceInfoList.firstOrNull() ?: return null
            // ::unplugged becomes the device's onUnplugged callback, so an unplug detected during
            // any token command reaches this manager.
            ServiceTokenDevice(manager.openFiscalToken(info), fiscalFactory, serviceRepository, logger, ::unplugged).also {
                token = it
                logger.info(TAG, "Token ${info.serialNumber} opened")
                if (tokenConfig.isEmpty()) watchUsb(it)
            }
        } catch (e: Exception) {
            logger.error(TAG, "Token can't be opened", e)
            null
        }
    }

    // the detach listener needs javax.usb with its native library
    private fun watchUsb(device: ServiceTokenDevice) {
        // Throwable rather than Exception is caught, so linkage errors from the USB classes or
        // their native library only disable watching.
        try {
            UsbChecker { unplugged(device) }
        } catch (t: Throwable) {
            logger.warn(TAG, "USB detach is not watched: $t")
        }
    }

    /**
     * The identity check makes repeated or stale reports harmless. The watcher and token() may
     * both report the same device, and close() below can report it again, but only the first call
     * for the current device clears it. Logging and closing run outside the lock so getToken is
     * not blocked.
     */
    private fun unplugged(device: ServiceTokenDevice) {
        synchronized(this) {
            if (token !== device) return
            token = null
        }
        logger.info(TAG, "Token unplugged")
        try {
            serviceRepository.logEvent(device, LogEvent.TokenDisconnected())
        } catch (e: Exception) {
            logger.error(TAG, "Token disconnection not logged", e)
        }
        try {
            device.close()
        } catch (e: Exception) {
            // the device is gone
        }
    }

    /**
     * Requests under <current endpoint>/proxy/ go through the fiscal server client, the rest over plain HTTP(S)
     */
    @Throws(IOException::class)
    override fun httpExecute(httpRequest: HttpRequest): HttpResponse {
        // Example: endpoint "E/" gives prefix "E/proxy/", so url "E/proxy/a/b" goes to the fiscal
        // server with path "a/b". trimEnd strips every trailing slash, so "E" and "E//" give the
        // same prefix.
        val proxy = prefsManager.getCurrentEndpointUrl().trimEnd('/') + "/proxy/"
        return if (httpRequest.url.startsWith(proxy)) {
            executeOnFiscalServer(httpRequest, httpRequest.url.substring(proxy.length))
        } else {
            executePlain(httpRequest)
        }
    }

    /**
     * Multi-valued request headers are flattened into repeated entries. Response headers are
     * grouped by lowercased name, so "Set-Cookie" and "set-cookie" end up in one list of two
     * values. A null body becomes an empty array.
     */
    private fun executeOnFiscalServer(request: HttpRequest, path: String): HttpResponse {
        val headers = HttpHeaders.Builder().apply {
            request.headers?.forEach { (name, values) -> values.forEach { add(name, it) } }
        }.build()
        val body = request.body?.let { HttpRequestBody(it.contentType, it.content) }
        val response = fiscalFactory.createClient().execute(FiscalHttpRequest(request.method.name, path, headers, body))
        val responseHeaders = HashMap<String, List<String>>()
        for (i in 0 until response.headers.size()) {
            val name = response.headers.name(i).lowercase()
            responseHeaders[name] = responseHeaders[name].orEmpty() + response.headers.value(i)
        }
        return HttpResponse(response.code, response.message, response.body ?: ByteArray(0), responseHeaders)
    }

    /**
     * Reading responseCode sends the request. Status 400 and above reads errorStream, which may be
     * null and then gives an empty body. The status line's null header name is skipped, other
     * names are lowercased, and the connection is disconnected in every case.
     */
    private fun executePlain(request: HttpRequest): HttpResponse {
        val connection = URL(request.url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = request.method.name
            request.headers?.forEach { (name, values) -> values.forEach { connection.addRequestProperty(name, it) } }
            request.body?.let { body ->
                connection.doOutput = true
                // setRequestProperty replaces any Content-Type added from the request headers
                // above, so the body's own content type wins.
                connection.setRequestProperty("Content-Type", body.contentType)
                connection.outputStream.use { it.write(body.content) }
            }
            val code = connection.responseCode
            val stream = if (code >= HttpURLConnection.HTTP_BAD_REQUEST) connection.errorStream else connection.inputStream
            val body = stream?.use { it.readBytes() } ?: ByteArray(0)
            val headers = HashMap<String, List<String>>()
            connection.headerFields.forEach { (name, values) -> if (name != null) headers[name.lowercase()] = values }
            return HttpResponse(code, connection.responseMessage, body, headers)
        } finally {
            connection.disconnect()
        }
    }
}
