/*
 * Declares reactive storage for extras, looked up by token serial or document id, and for logged
 * events. Lookups return a Single value, and changes return a Completable that carries only
 * completion or an error.
 */
package by.raldatro.cashbox.service.common

import by.raldatro.cashbox.service.common.pojo.Event
import by.raldatro.cashbox.service.common.pojo.Extra

import io.reactivex.Completable
import io.reactivex.Single

interface ServiceRepository {
    fun getExtras(tokenSerial: String): Single<List<Extra>>
    fun getExtra(docId: String): Single<Extra>
    fun addExtra(extra: Extra): Completable
    fun removeExtra(extra: Extra): Completable

    fun getEvents(tokenSerial: String): Single<List<Event>>
    fun getDescOrderedEvents(): Single<List<Event>>
    fun getEventsCount(): Single<Int>
    /**
     * Param is the only nullable argument; every other event field must be supplied.
     */
    fun logEvent(
            serialNumber: String,
            deviceId: String,
            time: Long,
            code: Int,
            param: String?,
            attachment: String
    ): Completable
    fun removeEvent(event: Event): Completable
}
