/*
 * Reads the latest withdrawal amounts, keyed by currency, from the preferences repository rather
 * than the token repository. The Single is returned unchanged. The Void parameter is ignored, and
 * no currency filtering or rounding is applied here.
 */
package by.raldatro.corelib.cashbox.token.usecase

import by.raldatro.corelib.cashbox.pojo.currency.Currency
import by.raldatro.corelib.cashbox.prefs.PrefsRepository
import by.raldatro.corelib.domain.executor.Executors
import by.raldatro.corelib.domain.usecase.SingleUseCase
import io.reactivex.Single
import java.math.BigDecimal
import javax.inject.Inject

/**
 * Информация о последних выплатах
 */
class LoadLatestWithdrawalsUseCase @Inject constructor(private val prefsRepository: PrefsRepository,
                                                       executors: Executors) : SingleUseCase<Map<Currency, BigDecimal>, Void>(executors) {

    override fun buildUseCase(params: Void?): Single<Map<Currency, BigDecimal>> {
        return prefsRepository.getLatestWithdrawals()
    }
}
