/*
 * Unchecked exception with no message or fields, so its type alone carries meaning.
 */
package by.raldatro.corelib.cashbox.token.exception

class QuantityIsZeroException : RuntimeException()
