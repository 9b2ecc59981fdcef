/*
 * Login with old and new passwords, parsed from CHANGE_PASSWORD command JSON.
 */
package by.raldatro.cashbox.service.api

data class ChangePasswordInputData(
        val login: String,
        val oldPassword: String,
        val newPassword: String
)
