package by.raldatro.corelib.domain.coroutine

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class SuspendWait {

    // locked by this object, so that resume never unlocks the lock of a waiter
    private val mutex = Mutex().apply { tryLock(this@SuspendWait) }

    suspend fun sleepAndWait() {
        // Locks and unlocks at once, so after resume every waiter, later ones too, passes.
        mutex.withLock {}
    }

    /**
     * Keeps the check and unlock together, so a repeated resume does nothing.
     */
    @Synchronized
    fun resume() {
        if (mutex.holdsLock(this)) {
            mutex.unlock(this)
        }
    }
}
