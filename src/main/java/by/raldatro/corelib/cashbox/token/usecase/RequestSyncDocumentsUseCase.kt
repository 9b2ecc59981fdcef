/*
 * Wraps the repository's document sync request as a Completable use case that takes no parameter
 * and hands its executors to the CompletableUseCase base.
 */
package by.raldatro.corelib.cashbox.token.usecase

import by.raldatro.corelib.cashbox.token.TokenRepository
import by.raldatro.corelib.domain.executor.Executors
import by.raldatro.corelib.domain.usecase.CompletableUseCase

import io.reactivex.Completable

import javax.inject.Inject

class RequestSyncDocumentsUseCase @Inject constructor(
    private val tokenRepository: TokenRepository,
    executors: Executors
) : CompletableUseCase<Void?>(executors) {

    /**
     * The params value is ignored, and the repository's Completable is returned as is.
     */
    override fun buildUseCase(params: Void?): Completable {
        return tokenRepository.requestSyncDocuments()
    }
}
