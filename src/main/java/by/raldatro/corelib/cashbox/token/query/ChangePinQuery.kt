/*
 * Immutable data class whose equals and hashCode compare pinCode and pukCode together.
 */
package by.raldatro.corelib.cashbox.token.query

data class ChangePinQuery(
    val pinCode: String,
    val pukCode: String
)
