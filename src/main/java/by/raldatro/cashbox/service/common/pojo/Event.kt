/*
 * One stored event, keyed by id: token serial, cash register id, event code, date, optional
 * parameter and attachment.
 */
package by.raldatro.cashbox.service.common.pojo

data class Event(val id: Long,
                 val tokenSerial: String,
                 val cashRegisterId: String,
                 val code: Int,
                 val date: Long,
                 val param: String?,
                 val attachment: String)
