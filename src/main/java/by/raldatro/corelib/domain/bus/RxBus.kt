/*
 * Routes events of any type through one shared relay. publish pushes an event in, and listen
 * narrows the stream to one class and moves delivery onto the post-execution thread's scheduler.
 * Subscription wraps that stream, and its lifecycle methods return a new Subscription whose stream
 * has passed through the imported until operators. Those operators are fed by an RxBusLifecycle,
 * which mirrors a LifecyclePublisher's events into a BehaviorSubject. Any bound must be applied
 * before subscribe, since subscribe returns nothing to chain on.
 */
package by.raldatro.corelib.domain.bus

import by.raldatro.corelib.domain.executor.Executors
import by.raldatro.corelib.domain.lifecycle.LifecycleEvent
import by.raldatro.corelib.domain.lifecycle.LifecycleEvent.DESTROY
import by.raldatro.corelib.domain.lifecycle.LifecycleEvent.PAUSE
import by.raldatro.corelib.domain.lifecycle.LifecycleEvent.RESET
import by.raldatro.corelib.domain.lifecycle.LifecycleEvent.STOP
import by.raldatro.corelib.domain.lifecycle.LifecycleEvent.UNBIND
import by.raldatro.corelib.domain.lifecycle.LifecyclePublisher
import by.raldatro.corelib.domain.lifecycle.LifecycleSubscriber
import by.raldatro.corelib.domain.lifecycle.untilDestroy
import by.raldatro.corelib.domain.lifecycle.untilPause
import by.raldatro.corelib.domain.lifecycle.untilStop
import by.raldatro.corelib.domain.lifecycle.untilUnbind

import com.jakewharton.rxrelay2.PublishRelay

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class RxBus @Inject constructor(private val executors: Executors) : Bus {

    /**
     * A relay has no error or completion path, so the bus stays open. An event published while no
     * listener of its type is subscribed is dropped, not replayed.
     */
    private val publisher: PublishRelay<Any> = PublishRelay.create()

    override fun publish(event: Any) {
        publisher.accept(event)
    }

    override fun <T> listen(eventType: Class<T>): Subscription<T> {
        // ofType matches by instance check, so subclasses of eventType are delivered too;
        // listening for Any receives every event.
        val subscription = publisher
            .ofType(eventType)
            .observeOn(executors.postExecutionThread.scheduler)
        return Subscription(subscription)
    }

    class Subscription<T>(private val observable: Observable<T>) : Bus.Subscription<T> {
        override fun subscribe(onEvent: (T) -> Unit) {
            observable.subscribe { event -> onEvent(event) }
        }

        override fun subscribe(onEvent: (T) -> Unit, onError: (Throwable) -> Unit) {
            observable.subscribe({ event -> onEvent(event) }, { event -> onError(event) })
        }

        override fun untilUnbind(publisher: LifecyclePublisher): Bus.Subscription<T> {
            // Each call registers a fresh RxBusLifecycle with the publisher, which unregisters
            // itself once UNBIND arrives.
            return RxBusLifecycle(publisher, UNBIND).let { lifecycle ->
                untilUnbind(lifecycle.subject)
            }
        }

        override fun untilStop(publisher: LifecyclePublisher): Bus.Subscription<T> {
            return RxBusLifecycle(publisher, STOP).let { lifecycle ->
                untilStop(lifecycle.subject)
            }
        }

        override fun untilPause(publisher: LifecyclePublisher): Bus.Subscription<T> {
            return RxBusLifecycle(publisher, PAUSE).let { lifecycle ->
                untilPause(lifecycle.subject)
            }
        }

        override fun untilDestroy(publisher: LifecyclePublisher,
            waitUntilResume: Boolean): Bus.Subscription<T> {
            return RxBusLifecycle(publisher, DESTROY).let { lifecycle ->
                untilDestroy(lifecycle.subject, waitUntilResume)
            }
        }

        fun untilUnbind(lifecycle: Observable<LifecycleEvent>): Subscription<T> =
            Subscription(observable.untilUnbind(lifecycle))

        fun untilStop(lifecycle: Observable<LifecycleEvent>): Subscription<T> =
            Subscription(observable.untilStop(lifecycle))

        fun untilPause(lifecycle: Observable<LifecycleEvent>): Subscription<T> =
            Subscription(observable.untilPause(lifecycle))

        /**
         * Calls from the Bus interface pass waitUntilResume explicitly; direct callers get false
         * by default.
         */
        fun untilDestroy(
            lifecycle: Observable<LifecycleEvent>,
            waitUntilResume: Boolean = false
        ): Subscription<T> =
            Subscription(observable.untilDestroy(lifecycle, waitUntilResume))
    }

    class RxBusLifecycle(private val publisher: LifecyclePublisher = LifecyclePublisher(
        RESET),
        private val cancelEvent: LifecycleEvent = DESTROY) :
        LifecycleSubscriber {

        /**
         * Seeded with the publisher's last event, so a new subscriber sees the current lifecycle
         * state at once. It is declared before init, so it already exists when register may start
         * delivering events.
         */
        val subject = BehaviorSubject.createDefault(publisher.lastEvent)!!

        init {
            // Any other event, such as RESET, throws IllegalArgumentException before registration.
            require(cancelEvent in listOf(PAUSE, STOP, UNBIND, DESTROY)) {
                "cancelEvent should be PAUSE, STOP, UNBIND or DESTROY"
            }
            publisher.register(this)
        }

        override fun onEvent(event: LifecycleEvent) {
            // Emitted before unregistering so the cancel event itself reaches the until operators.
            // With cancelEvent STOP, for example, PAUSE and then STOP are both emitted, and later
            // events are not.
            subject.onNext(event)
            if (event == cancelEvent) {
                publisher.unregister(this)
            }
        }
    }
}
