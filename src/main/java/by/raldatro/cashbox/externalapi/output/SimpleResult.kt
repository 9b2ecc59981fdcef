/*
 * Wraps a single boolean outcome in a data object.
 */
package by.raldatro.cashbox.externalapi.output

data class SimpleResult(val value: Boolean)
