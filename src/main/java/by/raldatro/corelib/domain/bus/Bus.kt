/*
 * Declares an event bus that also publishes, and returns typed subscriptions whose until methods
 * take a LifecyclePublisher and return a Subscription, so they can be chained before subscribe.
 */
package by.raldatro.corelib.domain.bus

import by.raldatro.corelib.domain.lifecycle.LifecyclePublisher
import kotlin.reflect.KClass
import kotlin.jvm.javaObjectType

interface Bus : Publisher {

    /**
     * Uses javaObjectType, so a primitive KClass such as Int::class becomes java.lang.Integer
     * rather than the primitive int class.
     */
    fun <T : Any> listen(eventType: KClass<T>): Subscription<T> = listen(eventType.javaObjectType)

    fun <T> listen(eventType: Class<T>): Subscription<T>

    interface Subscription<T> {

        fun subscribe(onEvent: (T) -> Unit)

        fun subscribe(onEvent: (T) -> Unit, onError: (Throwable) -> Unit)

        fun untilUnbind(publisher: LifecyclePublisher): Subscription<T>

        fun untilStop(publisher: LifecyclePublisher): Subscription<T>

        fun untilPause(publisher: LifecyclePublisher): Subscription<T>

        fun untilDestroy(publisher: LifecyclePublisher, waitUntilResume: Boolean = false): Subscription<T>
    }
}
