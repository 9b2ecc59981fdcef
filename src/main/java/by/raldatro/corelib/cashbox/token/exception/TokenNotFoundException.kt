/*
 * Declared open so that subclasses such as ServiceBinderException can extend this unchecked
 * exception.
 */
package by.raldatro.corelib.cashbox.token.exception

open class TokenNotFoundException : RuntimeException()
