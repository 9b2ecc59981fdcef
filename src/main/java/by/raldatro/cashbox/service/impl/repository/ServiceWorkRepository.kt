package by.raldatro.cashbox.service.impl.repository

import by.raldatro.cashbox.domain.token.query.SyncCashboxQuery
import by.raldatro.cashbox.domain.token.usecase.SyncCashboxInfoUseCase
import by.raldatro.corelib.cashbox.work.WorkRepository
import dagger.Lazy
import javax.inject.Inject

/**
 * Background work of the cashbox. The use case is taken lazily: it depends on this repository itself.
 */
class ServiceWorkRepository @Inject constructor(
    private val syncCashboxInfoUseCase: Lazy<SyncCashboxInfoUseCase>
) : WorkRepository {

    override fun runSyncStateWork(force: Boolean) {
        syncCashboxInfoUseCase.get()
            .execute(SyncCashboxQuery("", notifyUpdated = true, requireNetwork = !force))
            .subscribe({}, { System.out.println("$TAG: cashbox info sync failed: ${it.localizedMessage}") })
    }

    // crash reports are not collected by the service
    override fun runSyncCrashReports() = Unit

    // the service installs no applications
    override fun runSyncFileListWork() = Unit

    private companion object {
        const val TAG = "ServiceWorkRepository"
    }
}
