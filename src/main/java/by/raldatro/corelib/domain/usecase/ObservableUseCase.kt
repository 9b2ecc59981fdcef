/*
 * Base for use cases that stream results as an Observable. Subclasses build the stream, and
 * executeOnExecutors subscribes on the use-case scheduler and delivers items on the post-execution
 * scheduler.
 */
package by.raldatro.corelib.domain.usecase

import by.raldatro.corelib.domain.executor.Executors
import by.raldatro.corelib.domain.usecase.base.UseCase

import io.reactivex.Observable
import io.reactivex.ObservableTransformer

abstract class ObservableUseCase<RESULT, PARAMS>(executors: Executors) :
		UseCase<Observable<out RESULT>, PARAMS>() {

	private val schedulersTransformer = object : ObservableTransformer<RESULT, RESULT> {
		override fun apply(upstream: Observable<RESULT>): Observable<RESULT> =
			upstream
				.subscribeOn(executors.useCaseExecutor.scheduler)
				.observeOn(executors.postExecutionThread.scheduler, true)
	}

	override fun executeOnExecutors(params: PARAMS?): Observable<out RESULT> =
		buildUseCase(params).compose(schedulersTransformer)
}
