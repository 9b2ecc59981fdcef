/*
 * Reads cashbox credentials from the token repository as a single-value use case that takes no
 * parameters.
 */
package by.raldatro.corelib.cashbox.creds.usecase

import by.raldatro.corelib.cashbox.pojo.token.CashboxCredentials
import by.raldatro.corelib.cashbox.token.TokenRepository
import by.raldatro.corelib.domain.executor.Executors
import by.raldatro.corelib.domain.usecase.SingleUseCase
import io.reactivex.Single
import javax.inject.Inject

class LoadCashboxCredentialsUseCase @Inject
constructor(
        private val tokenRepository: TokenRepository,
        executors: Executors
) : SingleUseCase<CashboxCredentials, Void>(executors) {

    // The covariant return type lets the repository emit any subtype of CashboxCredentials; params
    // is never read.
    override fun buildUseCase(params: Void?): Single<out CashboxCredentials> {
        return tokenRepository.getCredentials()
    }
}
