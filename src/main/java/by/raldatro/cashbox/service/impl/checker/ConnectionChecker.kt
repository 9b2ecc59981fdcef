/*
 * Polls whether the host of the current endpoint URL is reachable and acts only when that state
 * flips. A drop stores its start time in prefsRepository.lostConnectionTime, where 0 means no
 * outage is pending. A restore with a token logs the lost and restored events, pushes pending data
 * if the token is authorized, and clears that time.
 */
package by.raldatro.cashbox.service.impl.checker

import by.raldatro.cashbox.service.common.ServiceRepository
import by.raldatro.cashbox.service.common.token.TokenDeviceManager
import by.raldatro.cashbox.service.core.logEvent
import by.raldatro.cashbox.service.impl.prefs.PrefsRepositoryExt
import by.raldatro.cashbox.service.impl.repository.LogEvent
import java.net.InetAddress
import java.net.URI
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ConnectionChecker @Inject constructor(
        private val tokenDeviceManager: TokenDeviceManager,
        private val serviceRepository: ServiceRepository,
        private val prefsRepository: PrefsRepositoryExt
) {

    /**
     * A single thread runs every check, so after construction isConnected is read and written only
     * there.
     */
    private val executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
    /**
     * This check runs synchronously during construction and becomes the baseline for the first
     * comparison. If the connection is already down at startup, no lost time is recorded for that
     * outage.
     */
    private var isConnected = checkConnection()

    init {
        // With a fixed delay, the first check runs 5 s after construction and each later one 5 s
        // after the previous ends. Because reachability can take up to 5 s, checks may be about 10
        // s apart.
        executor.scheduleWithFixedDelay({
            // an error must not end the periodic check: it is reported and the next run tries again
            try {
                val connected = checkConnection()
                if (connected != isConnected) {
                    val lostConnectionTime = prefsRepository.lostConnectionTime

                    if (connected) {
                        if (lostConnectionTime > 0) {
                            tokenDeviceManager.getToken()?.let {
                                serviceRepository.logEvent(it,
                                        LogEvent.ConnectionLost(lostConnectionTime),
                                        LogEvent.ConnectionRestored()
                                )
                                // Push data that piled up while offline
                                if (it.isAuthorized()) {
                                    it.submitExtras { false }
                                    it.submitDocuments { false }
                                    it.submitEvents { false }
                                }
                                prefsRepository.lostConnectionTime = 0
                            }
                        }
                    } else {
                        // Only a zero value is overwritten, so the earliest start is kept. For
                        // example, if a restore found no token the time stays set, and a later
                        // drop leaves it unchanged.
                        if (lostConnectionTime == 0L) {
                            prefsRepository.lostConnectionTime = System.currentTimeMillis()
                        }
                    }

                    isConnected = connected
                }
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }, 5, 5, TimeUnit.SECONDS)
    }

    private fun checkConnection(): Boolean =
            try {
                // A malformed URL, an unknown host or any other failure falls into the catch and
                // counts as disconnected.
                val address = URI(tokenDeviceManager.getPrefsManager().getCurrentEndpointUrl()).host
                InetAddress.getByName(address).isReachable(5000)
            } catch (t: Throwable) {
                false
            }

}
