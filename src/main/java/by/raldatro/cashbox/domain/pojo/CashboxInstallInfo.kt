/*
 * Gson-mapped install info: a version id and the list of files.
 */
package by.raldatro.cashbox.domain.pojo

import com.google.gson.annotations.SerializedName

data class CashboxInstallInfo(
    @SerializedName("currentVerArmId") val currentVerArmId: Int,
    @SerializedName("fileList") val fileList: List<CashboxFile>
)
