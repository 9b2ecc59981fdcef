/*
 * Declares get and set pairs for stored settings: endpoint URLs, seller address and name, UNP,
 * device id and operator code.
 */
package by.raldatro.cashbox.service.common

import java.io.IOException

/**
 * The endpoint list and the current endpoint are read separately, and only the current one has a
 * setter.
 */
interface PrefsManager {
    fun getEndpointsUrls(): List<String>
    fun getCurrentEndpointUrl(): String
    fun setCurrentEndpointUrl(url: String)

    fun getSellerAddress(): String
    fun setSellerAddress(address: String)

    fun getSellerName(): String
    fun setSellerName(name: String)

    fun getUnp(): String
    /**
     * Only the UNP, device id and operator code setters declare IOException, so Java callers must
     * handle it for those three.
     */
    @Throws(IOException::class)
    fun setUnp(unp: String)

    fun getDeviceId(): String
    @Throws(IOException::class)
    fun setDeviceId(deviceId: String)

    fun getOperatorCode(): String
    @Throws(IOException::class)
    fun setOperatorCode(code: String)
}
