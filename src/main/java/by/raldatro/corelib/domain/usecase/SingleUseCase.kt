/*
 * Base for use cases that produce one value or an error as a Single. executeOnExecutors runs the
 * built Single on the use-case scheduler and hands its outcome to the post-execution scheduler.
 */
package by.raldatro.corelib.domain.usecase

import by.raldatro.corelib.domain.executor.Executors
import by.raldatro.corelib.domain.usecase.base.UseCase

import io.reactivex.Single
import io.reactivex.SingleTransformer

abstract class SingleUseCase<RESULT, PARAMS>(executors: Executors) :
		UseCase<Single<out RESULT>, PARAMS>() {

	private val schedulersTransformer = object : SingleTransformer<RESULT, RESULT> {
		override fun apply(upstream: Single<RESULT>): Single<RESULT> =
			upstream
				.subscribeOn(executors.useCaseExecutor.scheduler)
				.observeOn(executors.postExecutionThread.scheduler)
	}

	/**
	 * Subscribing to the result starts the work, and each subscription runs buildUseCase's Single
	 * again.
	 */
	override fun executeOnExecutors(params: PARAMS?): Single<out RESULT> =
		buildUseCase(params).compose(schedulersTransformer)
}
