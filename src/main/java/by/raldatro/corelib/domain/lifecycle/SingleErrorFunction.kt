/*
 * Maps a throwable to a Single that fails with that same error on subscription.
 */
package by.raldatro.corelib.domain.lifecycle

import io.reactivex.Single
import io.reactivex.functions.Function

internal class SingleErrorFunction<T> : Function<Throwable, Single<T>> {
    override fun apply(throwable: Throwable): Single<T> {
        return Single.error(throwable)
    }
}
