/*
 * Loads the list of endpoint URLs from the token repository as a parameterless single-value use
 * case.
 */
package by.raldatro.corelib.cashbox.endpoint.usecase

import by.raldatro.corelib.cashbox.token.TokenRepository
import by.raldatro.corelib.domain.executor.Executors
import by.raldatro.corelib.domain.usecase.SingleUseCase
import io.reactivex.Single
import javax.inject.Inject

class LoadEndpointUrlListUseCase @Inject
constructor(
        private val tokenRepository: TokenRepository,
        executors: Executors
) : SingleUseCase<List<out String>, Void>(executors) {

    // Kotlin's List is already covariant, so the out on the class's result type changes nothing
    // and this override can return List<String>.
    override fun buildUseCase(params: Void?): Single<List<String>> {
        return tokenRepository.loadEndpointUrlList()
    }
}
