/*
 * Records one event logged for a token at a cash register, with its date, numeric code, optional
 * parameter and attachment text.
 */
package by.raldatro.corelib.cashbox.pojo.token

import java.util.Date

data class TokenEvent(val id: Long,
                      val tokenSerial: String,
                      val cashRegisterId: String,
                      val date: Date,
                      val code: Int,
                      val param: String?,
                      val attachment: String)
