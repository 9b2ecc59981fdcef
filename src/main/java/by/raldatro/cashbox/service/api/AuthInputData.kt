/*
 * Login and password parsed from JSON for the AUTHENTICATE service command.
 */
package by.raldatro.cashbox.service.api

data class AuthInputData(
        val login: String,
        val password: String
)
