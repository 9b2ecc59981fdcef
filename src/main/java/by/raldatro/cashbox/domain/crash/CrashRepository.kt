/*
 * Contract to fetch the last crash report as JSON or null, and remove reports by id.
 */
package by.raldatro.cashbox.domain.crash

import com.google.gson.JsonObject

interface CrashRepository {
    fun removeReport(id: Long)
    fun getLastReport(): JsonObject?
}
