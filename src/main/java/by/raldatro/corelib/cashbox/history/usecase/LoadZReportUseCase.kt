/*
 * Loads a Z report through the cheque repository by the string key passed as the use case
 * parameter.
 */
package by.raldatro.corelib.cashbox.history.usecase

import by.raldatro.corelib.cashbox.cheque.ChequeRepository
import by.raldatro.corelib.cashbox.pojo.report.ZReport
import by.raldatro.corelib.domain.executor.Executors
import by.raldatro.corelib.domain.usecase.SingleUseCase

import io.reactivex.Single

import javax.inject.Inject

class LoadZReportUseCase @Inject constructor(
        private val chequeRepository: ChequeRepository,
        executors: Executors
) : SingleUseCase<ZReport, String>(
        executors)
{
    /**
     * A null key throws IllegalStateException via checkNotNull before the repository is queried.
     */
    override fun buildUseCase(params: String?): Single<out ZReport> = chequeRepository.getZReport(checkNotNull(params))
}
