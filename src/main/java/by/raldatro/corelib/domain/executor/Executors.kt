/*
 * Bundles a UseCaseExecutor and a PostExecutionThread so both schedulers are supplied together.
 */
package by.raldatro.corelib.domain.executor

interface Executors {
    val useCaseExecutor: UseCaseExecutor

    val postExecutionThread: PostExecutionThread
}
