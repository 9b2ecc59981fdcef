/*
 * Checks the device clock and fails with CurrentDateInvalidException when it looks wrong. It first
 * compares the local zone offset with the Europe/Minsk offset, then compares local time with a
 * server's HTTP Date header. A check runs when the caller passes true, or when needToCheckTime
 * reports that the wall clock moved against the monotonic clock since the last recorded result.
 * That record lives in the companion object, so every instance shares it. Any error other than
 * CurrentDateInvalidException is turned into completion.
 */
package by.raldatro.corelib.cashbox.token.usecase

import by.raldatro.corelib.cashbox.token.TokenRepository
import by.raldatro.corelib.cashbox.token.query.ValidateTimeHttpRequest
import by.raldatro.corelib.domain.executor.Executors
import by.raldatro.corelib.domain.usecase.CompletableUseCase

import io.reactivex.Completable

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

import javax.inject.Inject

import kotlin.math.abs

class ValidateTimeUseCase @Inject constructor(
    private val tokenRepository: TokenRepository,
    private val executors: Executors
) : CompletableUseCase<Boolean?>(executors) {

    override fun buildUseCase(params: Boolean?): Completable =
        Completable.defer {
            // With params false or null and no clock jump detected, nothing is checked.
            if (params == true || needToCheckTime) {
                val systemTimeBefore = System.currentTimeMillis()
                val defaultTimeZone = TimeZone.getDefault()
                val timeZoneOffset = defaultTimeZone.getOffset(systemTimeBefore)
                when {
                    // A zone mismatch fails without a network call. The expected date is shifted
                    // by the offset gap, so a local offset of 0 against +3h gives local time plus
                    // 3h.
                    timeZoneOffset != TIME_ZONE_OFFSET -> {
                        // Zeroing lastTimeDiff makes later calls check again.
                        needToCheckTime = true
                        Completable.error(
                            CurrentDateInvalidException(
                                Date(systemTimeBefore),
                                Date(systemTimeBefore + TIME_ZONE_OFFSET - timeZoneOffset)
                            )
                        )
                    }
                    else -> {
                        tokenRepository.loadEndpointUrl()
                            .flatMap { endpointUrl ->
                                tokenRepository.httpExecute(ValidateTimeHttpRequest(endpointUrl))
                            }
                            .timeout(5, TimeUnit.SECONDS, executors.useCaseExecutor.scheduler)
                            .flatMapCompletable { okHttpResponse ->
                                val serverDateHeader = okHttpResponse.headers["date"]?.firstOrNull()

                                // With no Date header there is nothing to compare, and the check
                                // completes.
                                if (serverDateHeader != null) {
                                    val serverDate = SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH)
                                        .parse(serverDateHeader)

                                    val timeDiff = serverDate.time - systemTimeBefore
                                    // more than three minutes away from the server's clock
                                    val hasDiff = abs(timeDiff) > 180_000
                                    // A good result stores the current timeDiff, so later calls
                                    // skip the check until the clock shifts.
                                    needToCheckTime = hasDiff

                                    if (hasDiff) {
                                        return@flatMapCompletable Completable.error(
                                            CurrentDateInvalidException(
                                                Date(systemTimeBefore),
                                                Date(serverDate.time)
                                            )
                                        )
                                    }
                                }

                                return@flatMapCompletable Completable.complete()
                            }
                    }
                }
            } else {
                Completable.complete()
            }
        }.onErrorComplete { it !is CurrentDateInvalidException }

    /**
     * Reads true when timeDiff differs by more than one second from the stored value. Setting true
     * stores 0, and setting false stores the current timeDiff.
     */
    private var needToCheckTime: Boolean
        get() = abs(lastTimeDiff - timeDiff) > 1
        set(value) {
            lastTimeDiff = if (value) {
                0
            } else {
                timeDiff
            }
        }

    // Local wall-clock seconds minus monotonic seconds; changes when the system clock is adjusted.
    private val timeDiff: Long
        get() {
            val time = System.currentTimeMillis()
            val defaultOffset = TimeZone.getDefault().getOffset(time)
            // For example, a wall time of 1000 s, offset 0 and uptime 100 s give 900. Setting the
            // clock forward 60 s gives 960, which triggers a check.
            return (time + defaultOffset) / 1000 - System.nanoTime() / 1_000_000_000
        }

    companion object {
        private const val DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss zzz"
        /**
         * Evaluated once at class load, in milliseconds as getOffset returns.
         */
        private val TIME_ZONE_OFFSET = TimeZone.getTimeZone("Europe/Minsk").getOffset(System.currentTimeMillis())

        /**
         * The starting value 0 makes needToCheckTime true on the first call.
         */
        private var lastTimeDiff: Long = 0
    }
}
