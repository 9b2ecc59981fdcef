/*
 * Immutable holder for a login, old and new password, and host address; data-class equality
 * compares all four.
 */
package by.raldatro.cashbox.domain.user.query

data class ChangePasswordQuery(
        val login: String,
        val oldPassword: String,
        val newPassword: String,
        val hostUrl: String
)
