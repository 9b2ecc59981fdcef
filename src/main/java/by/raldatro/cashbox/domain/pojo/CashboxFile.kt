/*
 * Describes one downloadable file listed in the install info, mapped by Gson from the given JSON
 * keys. The derived properties classify the file.
 */
package by.raldatro.cashbox.domain.pojo

import com.google.gson.annotations.SerializedName

data class CashboxFile(
    @SerializedName("attachKind") val attachKind: Int,
    @SerializedName("fileName") val fileName: String,
    @SerializedName("description") val description: String?,
    @SerializedName("packageName") val packageName: String?,
    @SerializedName("url") val url: String,
    @SerializedName("techVersionName") val version: String,
    @SerializedName("required") val isRequired: Boolean
) {
    /**
     * True when the url is a Play Store details link rather than a direct download.
     */
    val isFromMarket: Boolean
        get() = url.startsWith("https://play.google.com/store/apps/details?id=")

    /**
     * For example, version 1.2 and fileName a.apk give 1.2-a.apk.
     */
    val fullFileName: String
        get() = "$version-$fileName"

    val isCert: Boolean
        get() = attachKind == 10 || attachKind == 11
}
