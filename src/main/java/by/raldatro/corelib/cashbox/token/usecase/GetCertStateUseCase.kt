/*
 * Gets the token certificate's state as an Int in two steps. Token information is loaded first,
 * and its certificate is then passed to the repository's state lookup. If loading the information
 * fails, the lookup never runs.
 */
package by.raldatro.corelib.cashbox.token.usecase

import by.raldatro.corelib.cashbox.token.TokenRepository
import by.raldatro.corelib.domain.executor.Executors
import by.raldatro.corelib.domain.usecase.SingleUseCase
import io.reactivex.Single
import javax.inject.Inject

/**
 * Состояние сертификата токена
 */
class GetCertStateUseCase @Inject constructor(
        private val tokenRepository: TokenRepository,
        executors: Executors
) :
        SingleUseCase<Int, Void>(executors) {

    override fun buildUseCase(params: Void?): Single<Int> {
        return tokenRepository.getInformation()
                .flatMap { info ->
                    tokenRepository.getCertificateState(info.certificate)
                }
    }
}
