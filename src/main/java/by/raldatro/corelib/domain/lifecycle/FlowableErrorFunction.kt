/*
 * Maps any throwable to a Flowable that emits nothing but that same error.
 */
package by.raldatro.corelib.domain.lifecycle

import io.reactivex.Flowable
import io.reactivex.functions.Function

internal class FlowableErrorFunction<T> : Function<Throwable, Flowable<T>> {
    override fun apply(throwable: Throwable): Flowable<T> {
        return Flowable.error(throwable)
    }
}
