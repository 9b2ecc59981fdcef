/*
 * Supplies coroutine contexts for background work and foreground delivery.
 */
package by.raldatro.corelib.domain.coroutine

import kotlin.coroutines.CoroutineContext

interface CoroutineDispatchers {

    val backgroundContext : CoroutineContext

    val foregroundContext : CoroutineContext
}
