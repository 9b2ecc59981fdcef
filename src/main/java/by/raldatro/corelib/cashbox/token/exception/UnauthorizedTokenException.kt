/*
 * Unchecked exception with no message or fields, so callers tell it apart by type.
 */
package by.raldatro.corelib.cashbox.token.exception

class UnauthorizedTokenException : RuntimeException()
