/*
 * Delivers events of any type to subscribers filtered by class, over one shared broadcast channel.
 * Publishing sends each event from its own coroutine on the foreground context; listen opens a
 * channel subscription and wraps the filtered flow in a Subscription. Callers chain an until call,
 * which binds a LifecycleScope, before subscribe, because subscribe reads that scope once when it
 * launches the collecting coroutine.
 */
package by.raldatro.corelib.domain.bus

import by.raldatro.corelib.domain.coroutine.CoroutineDispatchers
import by.raldatro.corelib.domain.coroutine.LifecycleScope
import by.raldatro.corelib.domain.lifecycle.LifecycleEvent
import by.raldatro.corelib.domain.lifecycle.LifecyclePublisher
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

@ExperimentalCoroutinesApi
@Singleton
class FlowBus @Inject constructor(private val dispatchers: CoroutineDispatchers) : Bus {

    /**
     * Capacity 1, and a subscription receives only events sent after it was opened, so events
     * published before listen are missed.
     */
    private val channel = BroadcastChannel<Any>(1)

    /**
     * Returns at once; the send runs in a new coroutine and suspends there while a subscriber's
     * buffer is full.
     */
    override fun publish(event: Any) {
        CoroutineScope(dispatchers.foregroundContext).launch {
            channel.send(event)
        }
    }

    /**
     * The channel subscription opens here, not in subscribe, so events published between this call
     * and subscribe wait in the buffer; the cast relies on the isInstance filter before it.
     */
    override fun <T> listen(eventType: Class<T>): Bus.Subscription<T> {
        return channel.openSubscription()
            .consumeAsFlow()
            .filter { eventType.isInstance(it) }
            .map { it as T }
            .let { Subscription(dispatchers, it) }
    }

    /**
     * busFlow is built by consumeAsFlow, so it can be collected only once; a second subscribe on
     * the same Subscription fails and that failure reaches onError.
     */
    class Subscription<T>(
        private val dispatchers: CoroutineDispatchers,
        private val busFlow: Flow<T>
    ) : Bus.Subscription<T> {
        /**
         * Null until an until call or the first subscribe; replaced on each binding.
         */
        private var lifecycleScope: LifecycleScope? = null

        override fun subscribe(onEvent: (T) -> Unit) {
            return subscribe(onEvent, Throwable::printStackTrace)
        }

        override fun subscribe(onEvent: (T) -> Unit, onError: (Throwable) -> Unit) {
            // Run inside the bound lifecycle scope if one exists, so the collection is cancelled with it
            val context = lifecycleScope?.let { scope ->
                scope.coroutineContext + dispatchers.foregroundContext
            } ?: dispatchers.foregroundContext
            // Receives failures of the collecting coroutine itself, such as a failing flow;
            // failures inside onEvent are caught per event below instead.
            val exceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
                CoroutineExceptionHandler {
                override fun handleException(context: CoroutineContext, exception: Throwable) {
                    onError.invoke(exception)
                }

            }
            lifecycleScope = lifecycleScope ?: LifecycleScope()
            CoroutineScope(context + exceptionHandler).launch {
                busFlow.collect { event ->
                    // a failing handler is reported and the subscriber keeps receiving events
                    runCatching { onEvent(event) }.onFailure(onError)
                }
            }
        }

        override fun untilUnbind(publisher: LifecyclePublisher): Bus.Subscription<T> = apply {
            bindToLifecycleUntil(publisher, LifecycleEvent.UNBIND)
        }

        override fun untilStop(publisher: LifecyclePublisher): Bus.Subscription<T> = apply {
            bindToLifecycleUntil(publisher, LifecycleEvent.STOP)
        }

        override fun untilPause(publisher: LifecyclePublisher): Bus.Subscription<T> = apply {
            bindToLifecycleUntil(publisher, LifecycleEvent.PAUSE)
        }

        override fun untilDestroy(
            publisher: LifecyclePublisher,
            waitUntilResume: Boolean
        ): Bus.Subscription<T> = apply {
            bindToLifecycleUntil(publisher, LifecycleEvent.DESTROY, waitUntilResume)
        }

        private fun bindToLifecycleUntil(
            lifecycle: LifecyclePublisher,
            untilEvent: LifecycleEvent,
            waitUntilResume: Boolean = false
        ) {
            // Cancels the earlier scope first, so rebinding keeps only the latest lifecycle rule.
            lifecycleScope?.cancel()
            lifecycleScope = LifecycleScope(lifecycle, untilEvent, waitUntilResume)
        }
    }
}
