/*
 * Streams unsent token events as TokenEventList values by passing through the repository's
 * Observable. Unlike the count use case, each emission carries the events themselves, not just how
 * many there are.
 */
package by.raldatro.corelib.cashbox.token.usecase

import by.raldatro.corelib.cashbox.pojo.token.TokenEventList
import by.raldatro.corelib.cashbox.token.TokenRepository
import by.raldatro.corelib.domain.executor.Executors
import by.raldatro.corelib.domain.usecase.ObservableUseCase
import io.reactivex.Observable
import javax.inject.Inject

/**
 * Получение не отправленных событий
 */
class LoadNotSendEventsUseCase @Inject constructor(private val tokenRepository: TokenRepository,
                                                   executors: Executors) : ObservableUseCase<TokenEventList, Void>(executors) {

    override fun buildUseCase(params: Void?): Observable<TokenEventList> {
        return tokenRepository.getTokenEvents()
    }
}
