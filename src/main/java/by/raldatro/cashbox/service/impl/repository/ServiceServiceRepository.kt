/*
 * Exposes local-database reads and writes for extras and events as RxJava Single and Completable
 * values, converting between stored entities and domain objects with the toExtra, toEvent and
 * toExtraEntity mappers. Every database call is wrapped in fromCallable or fromAction, so nothing
 * touches the database until a subscriber subscribes, each subscription repeats the call, and any
 * exception surfaces as an onError signal instead of being thrown to the caller.
 */
package by.raldatro.cashbox.service.impl.repository

import by.raldatro.cashbox.service.common.ServiceRepository
import by.raldatro.cashbox.service.common.pojo.Event
import by.raldatro.cashbox.service.common.pojo.Extra
import by.raldatro.cashbox.service.impl.database.Database
import by.raldatro.cashbox.service.impl.database.toEvent
import by.raldatro.cashbox.service.impl.database.toExtra
import by.raldatro.cashbox.service.impl.database.toExtraEntity
import by.raldatro.cashbox.service.impl.database.entity.EventEntity
import by.raldatro.cashbox.service.impl.database.entity.ExtraEntity
import io.reactivex.Completable
import io.reactivex.Single
import javax.inject.Inject

/**
 * Provides methods and tools to interact with local database regarding demands by this service.
 */
class ServiceServiceRepository @Inject constructor(
    private val database: Database) : ServiceRepository {

    override fun getExtras(tokenSerial: String): Single<List<Extra>> {
        // Each ExtraEntity row is mapped one by one, so an empty result yields an empty list, not
        // an error.
        return Single.fromCallable { database.getExtras(tokenSerial).map(ExtraEntity::toExtra) }
    }

    override fun getExtra(docId: String): Single<Extra> {
        return Single.fromCallable { database.getExtra(docId).toExtra() }
    }

    override fun addExtra(extra: Extra): Completable {
        return Completable.fromAction { database.insertExtra(extra.toExtraEntity()) }
    }

    override fun removeExtra(extra: Extra): Completable {
        // Only docId is passed to the database, so the other fields of the given Extra do not
        // affect which row is removed.
        return Completable.fromAction { database.removeExtra(extra.docId) }
    }

    override fun getEvents(tokenSerial: String): Single<List<Event>> {
        return Single.fromCallable { database.getEvents(tokenSerial).map(EventEntity::toEvent) }
    }

    override fun getDescOrderedEvents(): Single<List<Event>> {
        return Single.fromCallable { database.getDescOrderedEvents().map(EventEntity::toEvent) }
    }

    override fun getEventsCount(): Single<Int> {
        // The count is narrowed with toInt before being emitted as Single<Int>.
        return Single.fromCallable { database.getEventCount().toInt() }
    }

    override fun logEvent(
        serialNumber: String,
        deviceId: String,
        time: Long,
        code: Int,
        param: String?,
        attachment: String
    ): Completable {
        return Completable.fromAction {
            // A fresh entity is built on every subscription, so subscribing twice inserts two
            // rows; no id is assigned here, and the entity keeps whatever id it has after
            // construction.
            val event = EventEntity()
            event.tokenSerial = serialNumber
            event.cashRegisterId = deviceId
            event.date = time
            event.code = code
            event.param = param
            event.attachment = attachment
            database.insertEvent(event)
        }
    }

    override fun removeEvent(event: Event): Completable {
        // Removal is keyed on event.id alone.
        return Completable.fromAction { database.removeEvent(event.id) }
    }
}
