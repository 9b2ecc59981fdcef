/*
 * Keeps the most recent lifecycle event and pushes each published event to a set of registered
 * subscribers, synchronously on the thread that calls publish.
 */
package by.raldatro.corelib.domain.lifecycle

import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference

class LifecyclePublisher(initEvent: LifecycleEvent) {

    private val lastEventRef = AtomicReference(initEvent)

    /**
     * Backed by a concurrent map, so registering twice keeps one entry and changes made during
     * publish do not throw.
     */
    private val subscribers = Collections.newSetFromMap(ConcurrentHashMap<LifecycleSubscriber, Boolean>(0))

    val lastEvent: LifecycleEvent
        get() = lastEventRef.get()

    fun publish(event: LifecycleEvent) {
        // Stored before notifying, so a subscriber reading lastEvent inside onEvent already sees
        // the new event.
        lastEventRef.set(event)
        subscribers.forEach { it.onEvent(event) }
    }

    fun register(subscriber: LifecycleSubscriber) {
        subscribers.add(subscriber)
    }

    fun unregister(subscriber: LifecycleSubscriber) {
        subscribers.remove(subscriber)
    }
}
