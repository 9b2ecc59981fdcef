/*
 * Matches the handler shape that Observable.retryWhen takes: an error stream mapped to a signal
 * stream.
 */
package by.raldatro.corelib.domain.utils

import io.reactivex.Observable
import io.reactivex.functions.Function

interface RetryStrategy : Function<Observable<Throwable>, Observable<*>>
