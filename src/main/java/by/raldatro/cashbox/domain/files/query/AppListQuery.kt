/*
 * Holds app list request parameters; login, password and hostUrl are read only when
 * isSignedRequest is false.
 */
package by.raldatro.cashbox.domain.files.query

data class AppListQuery(val version: String, val model: Int, val login: String = "",
                        val password: String = "", val hostUrl: String = "",
                        val isSignedRequest: Boolean = true)
