package by.raldatro.corelib.domain.lifecycle

import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.CompletableTransformer
import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import io.reactivex.Maybe
import io.reactivex.MaybeSource
import io.reactivex.MaybeTransformer
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer
import io.reactivex.subjects.PublishSubject
import org.reactivestreams.Publisher
import java.util.concurrent.CancellationException

class LifecycleTransformer<T> : ObservableTransformer<T, T>, FlowableTransformer<T, T>,
        SingleTransformer<T, T>, MaybeTransformer<T, T>, CompletableTransformer {

    private val disposer = PublishSubject.create<Any>()

    override fun apply(upstream: Observable<T>): ObservableSource<T> = upstream.takeUntil(disposer)

    override fun apply(upstream: Flowable<T>): Publisher<T> =
            upstream.takeUntil(disposer.toFlowable(BackpressureStrategy.LATEST))

    override fun apply(upstream: Single<T>): SingleSource<T> =
            upstream.takeUntil(disposer.firstOrError())

    override fun apply(upstream: Maybe<T>): MaybeSource<T> =
            upstream.takeUntil(disposer.firstElement())

    override fun apply(upstream: Completable): CompletableSource =
            Completable.ambArray(upstream, disposer.flatMapCompletable {
                Completable.error(CancellationException())
            })

    fun dispose() {
        disposer.onNext(Any())
    }
}
