/*
 * Unchecked exception that carries only a message and no cause.
 */
package by.raldatro.corelib.cashbox.token.exception

class CredentialException(message: String) : RuntimeException(message)
