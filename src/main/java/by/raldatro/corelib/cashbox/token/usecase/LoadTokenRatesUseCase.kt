/*
 * Builds one list of rates read from the token, with one request per enabled currency, inside a
 * single deferred Single.
 */
package by.raldatro.corelib.cashbox.token.usecase

import by.raldatro.corelib.cashbox.currency.CurrencyManager
import by.raldatro.corelib.cashbox.pojo.currency.CurrencyRate
import by.raldatro.corelib.cashbox.token.TokenRepository
import by.raldatro.corelib.domain.executor.Executors
import by.raldatro.corelib.domain.usecase.SingleUseCase
import io.reactivex.Single
import javax.inject.Inject

/**
 * Получение курсов с карты
 */
class LoadTokenRatesUseCase @Inject constructor(private val tokenRepository: TokenRepository,
                                                private val currencyManager: CurrencyManager,
                                                executors: Executors) : SingleUseCase<List<CurrencyRate>, Void>(executors) {

    override fun buildUseCase(params: Void?): Single<List<CurrencyRate>> {
        // fromCallable delays the loop until subscription, so the blocking calls below run on the
        // subscriber's thread.
        return Single.fromCallable {
            val rates = ArrayList<CurrencyRate>()
            for (currency in currencyManager.enabledCurrencies) {
                try {
                    // blockingGet waits for each rate in turn, so the total time is the sum of all
                    // the per-currency requests.
                    val rate = tokenRepository.getCurrencyRate(currency).blockingGet()
                    rates.add(rate)
                } catch (t: Throwable) {
                    // A failing currency is only logged and left out. With three enabled
                    // currencies and one failure, the list holds two rates. If every request
                    // fails, an empty list is emitted rather than an error.
                    t.printStackTrace()
                }
            }
            rates
        }
    }
}
