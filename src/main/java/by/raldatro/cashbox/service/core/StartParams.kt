/*
 * Carries the start-up port as an immutable value with data-class equality.
 */
package by.raldatro.cashbox.service.core

data class StartParams(val port: Int)
