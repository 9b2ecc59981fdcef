/*
 * Gives use cases their RxJava schedulers: io for running the work, single for delivering results.
 */
package by.raldatro.cashbox.service.impl.executor

import by.raldatro.corelib.domain.executor.Executors
import by.raldatro.corelib.domain.executor.PostExecutionThread
import by.raldatro.corelib.domain.executor.UseCaseExecutor
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class ServiceExecutors @Inject constructor() : Executors {

    override val useCaseExecutor: UseCaseExecutor = object : UseCaseExecutor {
        // The io scheduler grows its thread pool on demand, so blocking work such as database or
        // network calls does not starve other tasks.
        override val scheduler: Scheduler = Schedulers.io()
    }

    // no UI thread in the service: results are delivered on one background thread
    override val postExecutionThread: PostExecutionThread = object : PostExecutionThread {
        override val scheduler: Scheduler = Schedulers.single()
    }
}
