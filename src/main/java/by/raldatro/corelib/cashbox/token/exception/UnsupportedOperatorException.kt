/*
 * Unchecked exception exposing operatorCode as a String property, with no message set.
 */
package by.raldatro.corelib.cashbox.token.exception

class UnsupportedOperatorException(val operatorCode: String) : RuntimeException()
