/*
 * Exposes an RxJava Scheduler under its own type, distinct from PostExecutionThread, so the two
 * cannot be swapped.
 */
package by.raldatro.corelib.domain.executor

import io.reactivex.Scheduler

interface UseCaseExecutor {

    val scheduler: Scheduler
}
