/*
 * Defines a use case that builds its result from optional params and runs it with or without its
 * schedulers.
 */
package by.raldatro.corelib.domain.usecase.base

abstract class UseCase<RESULT, PARAMS> {

	protected abstract fun buildUseCase(params: PARAMS?): RESULT

	protected abstract fun executeOnExecutors(params: PARAMS?): RESULT

	/**
	 * With onExecutors false, the result is returned without any scheduler switching.
	 */
	fun execute(params: PARAMS? = null, onExecutors: Boolean = true): RESULT =
		if (onExecutors) {
			executeOnExecutors(params)
		} else {
			buildUseCase(params)
		}
}
