/*
 * Ties RxJava streams to a stream of LifecycleEvent values so they end when a chosen event
 * arrives. The untilUnbind, untilStop and untilPause extensions, and untilDestroy, compose the
 * stream with RxLifecycle.bindUntilEvent through createLifecycleTransformer. With waitUntilResume
 * set, untilDestroy first routes values and errors through a valve that holds them while the
 * lifecycle is not resumed. The LifecycleTransformer class instead ends streams on a manual
 * dispose call.
 */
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
import com.trello.rxlifecycle2.LifecycleTransformer
import com.trello.rxlifecycle2.RxLifecycle
import hu.akarnokd.rxjava2.operators.FlowableTransformers
import hu.akarnokd.rxjava2.operators.ObservableTransformers
import io.reactivex.functions.Function

/**
 * Applies one shared cut-off signal to all five stream types, so a single dispose call ends every
 * stream composed with the same instance.
 */
class LifecycleTransformer<T> : ObservableTransformer<T, T>, FlowableTransformer<T, T>,
        SingleTransformer<T, T>, MaybeTransformer<T, T>, CompletableTransformer {

    /**
     * As a PublishSubject it replays nothing, so a stream subscribed after dispose() is not cut by
     * that earlier call.
     */
    private val disposer = PublishSubject.create<Any>()

    override fun apply(upstream: Observable<T>): ObservableSource<T> = upstream.takeUntil(disposer)

    override fun apply(upstream: Flowable<T>): Publisher<T> =
            upstream.takeUntil(disposer.toFlowable(BackpressureStrategy.LATEST))

    /**
     * A Single cannot end empty, so takeUntil fails it with a CancellationException when the
     * disposer emits.
     */
    override fun apply(upstream: Single<T>): SingleSource<T> =
            upstream.takeUntil(disposer.firstOrError())

    /**
     * A Maybe cut by the disposer completes empty.
     */
    override fun apply(upstream: Maybe<T>): MaybeSource<T> =
            upstream.takeUntil(disposer.firstElement())

    /**
     * ambArray keeps whichever source terminates first: upstream's own completion or error, or a
     * CancellationException raised once the disposer emits.
     */
    override fun apply(upstream: Completable): CompletableSource =
            Completable.ambArray(upstream, disposer.flatMapCompletable {
                Completable.error(CancellationException())
            })

    /**
     * Emits one item to the disposer, reaching each stream subscribed through this instance at
     * that moment; calling it again is allowed.
     */
    fun dispose() {
        disposer.onNext(Any())
    }
}

/**
 * Uses RxLifecycle's bindUntilEvent, which ends the composed stream the first time the lifecycle
 * emits event; other events pass through unnoticed.
 */
private fun <T> createLifecycleTransformer(lifecycle: Observable<LifecycleEvent>,
  event: LifecycleEvent): LifecycleTransformer<T> =
    RxLifecycle.bindUntilEvent<T, LifecycleEvent>(lifecycle, event)

/**
 * Ends the Completable when UNBIND is published; the untilStop and untilPause groups below repeat
 * this pattern with STOP and PAUSE.
 */
fun Completable.untilUnbind(lifecycle: Observable<LifecycleEvent>) =
    compose(createLifecycleTransformer<Any>(lifecycle, LifecycleEvent.UNBIND))!!

fun <T> Observable<T>.untilUnbind(lifecycle: Observable<LifecycleEvent>) =
    compose(createLifecycleTransformer<T>(lifecycle, LifecycleEvent.UNBIND))!!

fun <T> Single<T>.untilUnbind(lifecycle: Observable<LifecycleEvent>) =
    compose(createLifecycleTransformer<T>(lifecycle, LifecycleEvent.UNBIND))!!

fun <T> Maybe<T>.untilUnbind(lifecycle: Observable<LifecycleEvent>) =
    compose(createLifecycleTransformer<T>(lifecycle, LifecycleEvent.UNBIND))!!

fun <T> Flowable<T>.untilUnbind(lifecycle: Observable<LifecycleEvent>) =
    compose(createLifecycleTransformer<T>(lifecycle, LifecycleEvent.UNBIND))!!

fun Completable.untilStop(lifecycle: Observable<LifecycleEvent>) =
    compose(createLifecycleTransformer<Any>(lifecycle, LifecycleEvent.STOP))!!

fun <T> Observable<T>.untilStop(lifecycle: Observable<LifecycleEvent>) =
    compose(createLifecycleTransformer<T>(lifecycle, LifecycleEvent.STOP))!!

fun <T> Maybe<T>.untilStop(lifecycle: Observable<LifecycleEvent>) =
    compose(createLifecycleTransformer<T>(lifecycle, LifecycleEvent.STOP))!!

fun <T> Single<T>.untilStop(lifecycle: Observable<LifecycleEvent>) =
    compose(createLifecycleTransformer<T>(lifecycle, LifecycleEvent.STOP))!!

fun <T> Flowable<T>.untilStop(lifecycle: Observable<LifecycleEvent>) =
    compose(createLifecycleTransformer<T>(lifecycle, LifecycleEvent.STOP))!!

fun Completable.untilPause(lifecycle: Observable<LifecycleEvent>) =
    compose(createLifecycleTransformer<Any>(lifecycle, LifecycleEvent.PAUSE))!!

fun <T> Observable<T>.untilPause(lifecycle: Observable<LifecycleEvent>) =
    compose(createLifecycleTransformer<T>(lifecycle, LifecycleEvent.PAUSE))!!

fun <T> Maybe<T>.untilPause(lifecycle: Observable<LifecycleEvent>) =
    compose(createLifecycleTransformer<T>(lifecycle, LifecycleEvent.PAUSE))!!

fun <T> Single<T>.untilPause(lifecycle: Observable<LifecycleEvent>) =
    compose(createLifecycleTransformer<T>(lifecycle, LifecycleEvent.PAUSE))!!

fun <T> Flowable<T>.untilPause(lifecycle: Observable<LifecycleEvent>) =
    compose(createLifecycleTransformer<T>(lifecycle, LifecycleEvent.PAUSE))!!

// Holds items back while the lifecycle is not resumed and releases them on RESUME.
private fun <T> oPauseTransformer(lifecycle: Observable<LifecycleEvent>) =
    ObservableTransformers.valve<T>(lifecycle.map { it == LifecycleEvent.RESUME }, true)

/**
 * Flowable form of oPauseTransformer: the lifecycle becomes a Flowable with LATEST, keeping only
 * the newest unrequested event, and the true argument leaves the valve open until the lifecycle
 * first emits.
 */
private fun <T> fPauseTransformer(lifecycle: Observable<LifecycleEvent>) =
    FlowableTransformers.valve<T>(
        lifecycle
            .toFlowable(BackpressureStrategy.LATEST)
            .map { it == LifecycleEvent.RESUME },
        true
    )

/**
 * With waitUntilResume false this is only a DESTROY binding; with it true, completion and errors
 * are held while the lifecycle is not resumed, and a DESTROY arriving before RESUME ends the chain
 * first.
 */
fun Completable.untilDestroy(lifecycle: Observable<LifecycleEvent>,
  waitUntilResume: Boolean = false) =
    (if (waitUntilResume) {
        // Example: an error raised after PAUSE is wrapped as an item, held by the valve, and
        // rethrown by flatMapCompletable once RESUME arrives; completion is delayed the same way
        // by a placeholder item that ignoreElements drops.
        onErrorResumeNext {
            Observable.just(it)
                .compose(oPauseTransformer(lifecycle))
                .flatMapCompletable { Completable.error(it) }
        }.andThen(
            Observable.just(Any())
                .compose(oPauseTransformer(lifecycle))
                .ignoreElements()
        )
    } else this)
        .compose(createLifecycleTransformer<Any>(lifecycle, LifecycleEvent.DESTROY))!!

/**
 * Items and errors each pass through a valve, so both wait while the lifecycle is not resumed; the
 * error is re-emitted as an item so the valve can hold it before Observable.error rethrows it.
 */
fun <T> Observable<T>.untilDestroy(lifecycle: Observable<LifecycleEvent>,
  waitUntilResume: Boolean = false) =
    (if (waitUntilResume) {
        onErrorResumeNext(Function { throwable: Throwable ->
            Observable.just(throwable)
                .compose(oPauseTransformer(lifecycle))
                .flatMap { Observable.error<T>(it) }
        }).compose(oPauseTransformer(lifecycle))
    } else this)
        .compose(createLifecycleTransformer<T>(lifecycle, LifecycleEvent.DESTROY))!!

/**
 * The success value is held by converting to Observable, passing the valve and taking
 * firstOrError; a held error goes through SingleErrorFunction and firstOrError to become a Single
 * again.
 */
fun <T> Single<T>.untilDestroy(lifecycle: Observable<LifecycleEvent>,
  waitUntilResume: Boolean = false) =
    (if (waitUntilResume) {
        onErrorResumeNext {
            Observable.just(it)
                .compose(oPauseTransformer(lifecycle))
                .flatMapSingle<T>(SingleErrorFunction<T>())
                .firstOrError()
        }.toObservable()
            .compose(oPauseTransformer(lifecycle))
            .firstOrError()
    } else this)
        .compose(createLifecycleTransformer<T>(lifecycle, LifecycleEvent.DESTROY))!!

/**
 * Mirrors the Single version but uses firstElement, so an empty Maybe stays empty after the valve
 * instead of failing.
 */
fun <T> Maybe<T>.untilDestroy(lifecycle: Observable<LifecycleEvent>,
  waitUntilResume: Boolean = false) =
    (if (waitUntilResume) {
        onErrorResumeNext(Function { throwable: Throwable ->
            Observable.just(throwable)
                .compose(oPauseTransformer(lifecycle))
                .flatMapMaybe<T>(MaybeErrorFunction<T>())
                .firstElement()
        }).toObservable()
            .compose(oPauseTransformer(lifecycle))
            .firstElement()
    } else this)
        .compose(createLifecycleTransformer<T>(lifecycle, LifecycleEvent.DESTROY))!!

/**
 * Matches the Observable version but uses fPauseTransformer so the valve honours backpressure,
 * with the held throwable passed to FlowableErrorFunction in flatMap.
 */
fun <T> Flowable<T>.untilDestroy(lifecycle: Observable<LifecycleEvent>,
  waitUntilResume: Boolean = false) =
    (if (waitUntilResume) {
        onErrorResumeNext(Function { throwable: Throwable ->
            Flowable.just(throwable)
                .compose(fPauseTransformer(lifecycle))
                .flatMap(FlowableErrorFunction<T>())
        }).compose(fPauseTransformer(lifecycle))
    } else this)
        .compose(createLifecycleTransformer<T>(lifecycle, LifecycleEvent.DESTROY))!!
