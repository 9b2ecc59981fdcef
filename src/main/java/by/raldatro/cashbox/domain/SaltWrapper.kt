/*
 * Wraps a salt string, which may be null, as one value.
 */
package by.raldatro.cashbox.domain

data class SaltWrapper(val salt: String?)
