/*
 * Subclass of TokenNotFoundException, so handlers that catch that type also catch this one.
 */
package by.raldatro.corelib.cashbox.token.exception

class ServiceBinderException : TokenNotFoundException()
