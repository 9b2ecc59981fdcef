/*
 * Turns each error from a retryWhen error stream into either a delayed retry signal or the final
 * failure. The three factories return subclasses that fix shouldRetry and getDelay, while apply
 * raises the shared retryCount before calling them, so both see attempt numbers starting at 1.
 * Nothing here resets retryCount or the Fibonacci terms.
 */
package by.raldatro.corelib.domain.utils

import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.functions.Function

import java.util.Locale
import java.util.concurrent.TimeUnit

abstract class RetryWithDelay(
	private val workScheduler: Scheduler,
	private val logger: Logger,
	private val strategyName: String
) : RetryStrategy {

	companion object {
		fun constant(
			maxRetries: Int,
			delayMillis: Long,
			workScheduler: Scheduler,
			logger: Logger
		): RetryStrategy = object : RetryWithDelay(workScheduler, logger, "ConstantDelay") {

			// With maxRetries 3, errors one and two are retried and the third is passed on,
			// because the count was raised first.
			override fun shouldRetry(): Boolean =
				retryCount < maxRetries

			override fun getDelay(): Long = delayMillis
		}

		fun linearBackOff(
			maxRetries: Int,
			initialDelayMillis: Long,
			workScheduler: Scheduler,
			logger: Logger
		): RetryStrategy = object : RetryWithDelay(workScheduler, logger, "LinearBackOff") {

			override fun shouldRetry(): Boolean =
				retryCount < maxRetries

			// The second attempt waits twice initialDelayMillis.
			override fun getDelay(): Long = retryCount * initialDelayMillis
		}

		fun exponentialBackOff(
			maxRetries: Int,
			initialDelayMillis: Long,
			workScheduler: Scheduler,
			logger: Logger
		): RetryStrategy = object : RetryWithDelay(workScheduler, logger, "ExponentialBackOff-Fibonacci") {
			private var fibPrev = 0
			private var fibNext = 1

			override fun shouldRetry(): Boolean =
				retryCount < maxRetries

			// Advances the Fibonacci sequence; the delay is initialDelayMillis times the next term
			override fun getDelay(): Long {
				// Successive retries wait 1, 2, 3, 5, 8 times initialDelayMillis.
				val tmp = fibNext
				fibNext += fibPrev
				fibPrev = tmp
				return fibNext * initialDelayMillis
			}
		}
	}

	protected var retryCount: Int = 0

	protected abstract fun shouldRetry(): Boolean

	override fun apply(throwableObservable: Observable<Throwable>): Observable<*> =
		throwableObservable.flatMap(object : Function<Throwable, Observable<*>> {
			override fun apply(throwable: Throwable): Observable<*> {
				retryCount++
				return if (shouldRetry()) {
					val delay = getDelay()
					logger.info(
						"RetryWithDelay",
						String.format(Locale.getDefault(), "Retrying in %d ms ($strategyName)", delay)
					)
					// Any item from this timer makes retryWhen resubscribe once the delay passes
					// on workScheduler.
					Observable.timer(delay, TimeUnit.MILLISECONDS, workScheduler)
				} else {
					Observable.error<Any>(throwable)
				}
			}
		})

	protected abstract fun getDelay(): Long
}
