/*
 * Unchecked exception exposing both API version numbers, service version first and app version
 * second.
 */
package by.raldatro.corelib.cashbox.token.exception

class ServiceApiVersionMismatchException(
    val serviceApiVersion: Int,
    val appApiVersion: Int
) : RuntimeException()
