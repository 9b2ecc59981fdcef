/*
 * Subscribes to the count of unsent token events by returning the repository's Observable
 * unchanged. How often counts are emitted, and whether the stream ever ends, depend entirely on
 * TokenRepository.
 */
package by.raldatro.corelib.cashbox.token.usecase

import by.raldatro.corelib.cashbox.token.TokenRepository
import by.raldatro.corelib.domain.executor.Executors
import by.raldatro.corelib.domain.usecase.ObservableUseCase
import io.reactivex.Observable
import javax.inject.Inject

/**
 * Количество не отправленных событий (подписка)
 */
class LoadNotSendEventsCountUseCase @Inject constructor(private val tokenRepository: TokenRepository,
                                                        executors: Executors) : ObservableUseCase<Int, Void>(executors) {

    override fun buildUseCase(params: Void?): Observable<Int> {
        return tokenRepository.getTokenEventsCount()
    }
}
