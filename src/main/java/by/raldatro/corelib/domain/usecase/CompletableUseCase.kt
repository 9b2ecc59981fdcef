/*
 * Base for use cases whose work yields a Completable. Subclasses supply buildUseCase, and
 * executeOnExecutors composes it so the subscription runs on the use-case scheduler and completion
 * arrives on the post-execution scheduler.
 */
package by.raldatro.corelib.domain.usecase

import by.raldatro.corelib.domain.executor.Executors
import by.raldatro.corelib.domain.usecase.base.UseCase

import io.reactivex.Completable
import io.reactivex.CompletableTransformer

abstract class CompletableUseCase<PARAMS>(executors: Executors) :
		UseCase<Completable, PARAMS>() {

	/**
	 * Created once per instance and reused by every executeOnExecutors call.
	 */
	private val schedulersTransformer = object : CompletableTransformer {
		override fun apply(upstream: Completable): Completable =
			upstream
				.subscribeOn(executors.useCaseExecutor.scheduler)
				.observeOn(executors.postExecutionThread.scheduler)
	}

	override fun executeOnExecutors(params: PARAMS?): Completable =
		buildUseCase(params).compose(schedulersTransformer)
}
