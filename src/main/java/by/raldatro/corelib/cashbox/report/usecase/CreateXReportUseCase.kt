/*
 * Loads an X report for the given currencies from TokenRepository, with SingleUseCase scheduling
 * the work on the supplied Executors.
 */
package by.raldatro.corelib.cashbox.report.usecase

import by.raldatro.corelib.cashbox.pojo.currency.Currency
import by.raldatro.corelib.cashbox.pojo.report.XReport
import by.raldatro.corelib.cashbox.token.TokenRepository
import by.raldatro.corelib.domain.executor.Executors
import by.raldatro.corelib.domain.usecase.SingleUseCase
import io.reactivex.Single
import javax.inject.Inject

class CreateXReportUseCase @Inject constructor(
        private val tokenRepository: TokenRepository,
        executors: Executors
) : SingleUseCase<XReport, List<Currency>>(executors) {

    override fun buildUseCase(
            params: List<Currency>?
    ): Single<XReport> {
        // checkNotNull throws IllegalStateException when params is null, so a currency list must
        // always be passed.
        return tokenRepository.loadXReport(checkNotNull(params))
    }
}
