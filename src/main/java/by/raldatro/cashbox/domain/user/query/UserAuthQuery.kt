/*
 * Immutable holder for login credentials and a host address; data-class equality and copy cover
 * all three fields.
 */
package by.raldatro.cashbox.domain.user.query

data class UserAuthQuery(
        val login: String,
        val password: String,
        val hostUrl: String
)
