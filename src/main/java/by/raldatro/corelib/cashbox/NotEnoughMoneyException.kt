/*
 * Unchecked exception with no message or cause, so only its type tells callers what went wrong.
 */
package by.raldatro.corelib.cashbox

class NotEnoughMoneyException() : RuntimeException()
