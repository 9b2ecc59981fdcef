/*
 * Exposes an RxJava Scheduler under its own type, so it cannot be mixed up with UseCaseExecutor's
 * scheduler.
 */
package by.raldatro.corelib.domain.executor

import io.reactivex.Scheduler

interface PostExecutionThread {

    val scheduler: Scheduler
}
