package by.raldatro.corelib.domain.coroutine

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class SuspendWait {

    private val mutex = Mutex(true)

    suspend fun sleepAndWait() {
        mutex.withLock {}
    }

    fun resume() {
        if (mutex.isLocked) {
            mutex.unlock()
        }
    }
}
