/*
 * Maps a throwable to a Maybe that signals only that error when subscribed.
 */
package by.raldatro.corelib.domain.lifecycle

import io.reactivex.Maybe
import io.reactivex.functions.Function

internal class MaybeErrorFunction<T> : Function<Throwable, Maybe<T>> {
    override fun apply(throwable: Throwable): Maybe<T> {
        return Maybe.error(throwable)
    }
}
