/*
 * Backs PrefsManager with two stores: java.util.prefs holds the endpoint URL and the seller name
 * and address, while FilePrefs holds unp, device id and operator code. Unset values read as empty
 * strings, except the endpoint, which falls back to the production URL.
 */
package by.raldatro.cashbox.service.impl.prefs

import by.raldatro.cashbox.service.BuildConfig
import by.raldatro.cashbox.service.common.PrefsManager
import by.raldatro.cashbox.service.core.FilePrefs
import java.io.IOException
import java.util.prefs.Preferences
import javax.inject.Inject

/**
 * Endpoint and seller data in java.util.prefs, cashbox credentials in app.properties.
 * Nothing is cached: several instances share the same storage.
 */
class ServicePrefsManager @Inject constructor(
    private val filePrefs: FilePrefs,
    private val preferences: Preferences
) : PrefsManager {

    private companion object {
        const val CURRENT_ENDPOINT_URL = "currentEndpointUrl"
        const val SELLER_ADDRESS = "sellerAddress"
        const val SELLER_NAME = "sellerName"
        const val UNP = "unp"
        const val DEVICE_ID = "deviceId"
        const val OPERATOR_CODE = "operatorCode"
    }

    /**
     * A fixed list of four endpoints from BuildConfig, with production first.
     */
    override fun getEndpointsUrls(): List<String> = listOf(
        BuildConfig.ENDPOINT_PROD, BuildConfig.ENDPOINT_WEBKASSA, BuildConfig.ENDPOINT_RALDATRO, BuildConfig.ENDPOINT_CASHBOX
    )

    /**
     * A stored empty string counts as unset, so after setCurrentEndpointUrl("") this returns
     * ENDPOINT_PROD.
     */
    override fun getCurrentEndpointUrl(): String =
        preferences.get(CURRENT_ENDPOINT_URL, null).takeUnless { it.isNullOrEmpty() } ?: BuildConfig.ENDPOINT_PROD

    /**
     * Preferences.put throws NullPointerException on null and IllegalArgumentException for a value
     * longer than MAX_VALUE_LENGTH, and may persist asynchronously until the node is flushed.
     */
    override fun setCurrentEndpointUrl(url: String) = preferences.put(CURRENT_ENDPOINT_URL, url)

    override fun getSellerAddress(): String = preferences.get(SELLER_ADDRESS, "")

    override fun setSellerAddress(address: String) = preferences.put(SELLER_ADDRESS, address)

    override fun getSellerName(): String = preferences.get(SELLER_NAME, "")

    override fun setSellerName(name: String) = preferences.put(SELLER_NAME, name)

    override fun getUnp(): String = filePrefs.get(UNP, "")

    @Throws(IOException::class)
    override fun setUnp(unp: String) = filePrefs.put(UNP, unp)

    override fun getDeviceId(): String = filePrefs.get(DEVICE_ID, "")

    @Throws(IOException::class)
    override fun setDeviceId(deviceId: String) = filePrefs.put(DEVICE_ID, deviceId)

    override fun getOperatorCode(): String = filePrefs.get(OPERATOR_CODE, "")

    @Throws(IOException::class)
    override fun setOperatorCode(code: String) = filePrefs.put(OPERATOR_CODE, code)
}
