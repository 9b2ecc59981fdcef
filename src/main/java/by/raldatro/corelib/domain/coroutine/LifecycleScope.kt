/*
 * Coroutine scope tied to a lifecycle publisher. It registers itself when it is constructed and
 * cancels its job once the publisher delivers untilEvent, which defaults to DESTROY.
 */
package by.raldatro.corelib.domain.coroutine

import by.raldatro.corelib.domain.lifecycle.LifecycleEvent
import by.raldatro.corelib.domain.lifecycle.LifecyclePublisher
import by.raldatro.corelib.domain.lifecycle.LifecycleSubscriber
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

// Scope cancelled when the lifecycle reaches untilEvent
class LifecycleScope(
    lifecycle: LifecyclePublisher? = null,
    private val untilEvent: LifecycleEvent = LifecycleEvent.DESTROY,
    waitUntilResume: Boolean = false
) : CoroutineScope, LifecycleSubscriber {

    /**
     * A SupervisorJob keeps one failing child from cancelling the others, while cancelling the job
     * stops all of them.
     */
    override val coroutineContext: CoroutineContext = SupervisorJob()

    init {
        // With a null lifecycle the scope never cancels itself, and only an explicit cancel call
        // stops it.
        lifecycle?.register(this)
    }

    override fun onEvent(event: LifecycleEvent) {
        if (event == untilEvent) cancel()
    }

    fun cancel() = coroutineContext.cancel()
}
