/*
 * Unchecked exception that carries two dates, currentDate and serverDate, for whoever catches it.
 */
package by.raldatro.corelib.cashbox.token.usecase

import java.util.Date

class CurrentDateInvalidException(val currentDate: Date, val serverDate: Date) : RuntimeException()
