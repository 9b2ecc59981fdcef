/*
 * Exposes the repository's event-sending error text as a Single<String>, passing that Single
 * straight through. The parameter is unused, so callers pass null.
 */
package by.raldatro.corelib.cashbox.token.usecase

import by.raldatro.corelib.cashbox.token.TokenRepository
import by.raldatro.corelib.domain.executor.Executors
import by.raldatro.corelib.domain.usecase.SingleUseCase
import io.reactivex.Single
import javax.inject.Inject

/**
 * Получить ошибку отправки событий
 */
class LoadEventsErrorUseCase @Inject constructor(private val tokenRepository: TokenRepository,
                                                 executors: Executors) : SingleUseCase<String, Void>(executors) {

    override fun buildUseCase(params: Void?): Single<String> {
        return tokenRepository.getEventSendingError()
    }
}
