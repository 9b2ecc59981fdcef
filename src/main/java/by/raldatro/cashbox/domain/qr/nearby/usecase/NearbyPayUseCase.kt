/*
 * Use case that needs an amount, loads token information from TokenRepository, then maps that
 * result to an Observable that fails with IllegalStateException. The executors passed to
 * ObservableUseCase supply its scheduling.
 */
package by.raldatro.cashbox.domain.qr.nearby.usecase

import by.raldatro.cashbox.domain.qr.nearby.NearbyPayEvent
import by.raldatro.corelib.cashbox.pojo.currency.Amount
import by.raldatro.corelib.cashbox.token.TokenRepository
import by.raldatro.corelib.domain.executor.Executors
import by.raldatro.corelib.domain.usecase.ObservableUseCase

import io.reactivex.Observable

import javax.inject.Inject

class NearbyPayUseCase @Inject constructor(
    private val tokenRepository: TokenRepository,
    executors: Executors
) : ObservableUseCase<NearbyPayEvent, Amount>(executors) {
    override fun buildUseCase(params: Amount?): Observable<NearbyPayEvent> {
        // A null amount makes checkNotNull throw IllegalStateException before the repository is
        // called.
        val amount = checkNotNull(params)
        return tokenRepository.getInformation()
            .flatMapObservable {
                Observable.error<NearbyPayEvent>(IllegalStateException())
            }
    }
}
