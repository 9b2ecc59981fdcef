/*
 * Saves a new endpoint URL through the token repository as a completable use case.
 */
package by.raldatro.corelib.cashbox.endpoint.usecase

import by.raldatro.corelib.cashbox.token.TokenRepository
import by.raldatro.corelib.domain.executor.Executors
import by.raldatro.corelib.domain.usecase.CompletableUseCase
import io.reactivex.Completable
import javax.inject.Inject

class SetEndpointUrlUseCase @Inject
constructor(
        private val tokenRepository: TokenRepository,
        executors: Executors
) : CompletableUseCase<String>(executors) {

    override fun buildUseCase(params: String?): Completable {
        // Null params throw IllegalStateException while building; unlike SetCredentialsUseCase, no
        // token-updated notification follows the save.
        return tokenRepository.setEndpointUrl(checkNotNull(params))
    }
}
