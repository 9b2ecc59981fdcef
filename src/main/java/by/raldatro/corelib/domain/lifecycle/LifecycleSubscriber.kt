/*
 * Callback that LifecyclePublisher invokes with each published event, on the thread that called
 * publish.
 */
package by.raldatro.corelib.domain.lifecycle

interface LifecycleSubscriber {

    fun onEvent(event: LifecycleEvent)
}
