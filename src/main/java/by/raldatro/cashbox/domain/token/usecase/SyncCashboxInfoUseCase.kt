/*
 * Runs LoadCashboxInfoUseCase with the sync query's revoked-certificate message and notify flag.
 * It then passes the loaded info to PrefsRepository.checkOrClearWarnState. The Completable
 * finishes when that call finishes, and any load error ends it without reaching the warning state.
 */
package by.raldatro.cashbox.domain.token.usecase

import by.raldatro.cashbox.domain.token.query.CashboxInfoQuery
import by.raldatro.cashbox.domain.token.query.SyncCashboxQuery
import by.raldatro.corelib.cashbox.prefs.PrefsRepository
import by.raldatro.corelib.cashbox.work.WorkRepository
import by.raldatro.corelib.domain.bus.Bus
import by.raldatro.corelib.domain.executor.Executors
import by.raldatro.corelib.domain.usecase.CompletableUseCase

import io.reactivex.Completable

import javax.inject.Inject

/**
 * Фоновое обновление информации о кассе; сбрасывает счётчик предупреждений
 */
class SyncCashboxInfoUseCase @Inject constructor(
    private val loadCashboxInfoUseCase: LoadCashboxInfoUseCase,
    private val prefsRepository: PrefsRepository,
    workRepository: WorkRepository,
    bus: Bus,
    executors: Executors
) : CompletableUseCase<SyncCashboxQuery>(executors) {

    override fun buildUseCase(params: SyncCashboxQuery?): Completable {
        // The query is required: a null one throws IllegalStateException here.
        val query = checkNotNull(params)
        // The second and third arguments come straight from the sync query. The first is fixed to
        // true for every sync.
        return loadCashboxInfoUseCase
            .execute(CashboxInfoQuery(true, query.defaultCertRevokedMessage, query.notifyUpdated), false)
            .flatMapCompletable { prefsRepository.checkOrClearWarnState(it) }
    }
}
