/*
 * Unchecked exception with a message, thrown when validating cash payments in other currencies
 * fails.
 */
package by.raldatro.corelib.cashbox

class ExPaymentMethodException(message: String) : RuntimeException(message)
