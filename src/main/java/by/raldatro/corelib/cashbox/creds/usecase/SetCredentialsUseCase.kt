/*
 * Stores new cashbox credentials and then signals that the token changed, combined into one
 * completable.
 */
package by.raldatro.corelib.cashbox.creds.usecase

import by.raldatro.corelib.cashbox.pojo.token.CashboxCredentials
import by.raldatro.corelib.cashbox.token.TokenRepository
import by.raldatro.corelib.domain.executor.Executors
import by.raldatro.corelib.domain.usecase.CompletableUseCase
import io.reactivex.Completable
import javax.inject.Inject

class SetCredentialsUseCase @Inject
constructor(
        private val tokenRepository: TokenRepository,
        executors: Executors
) : CompletableUseCase<CashboxCredentials>(executors) {

    override fun buildUseCase(params: CashboxCredentials?): Completable {
        // andThen subscribes to the notification only after setCredentials completes, so a failed
        // save skips the notification and passes on its error; notifyTokenUpdated() itself is
        // still called at once to build the chain. Null params throw IllegalStateException.
        return tokenRepository.setCredentials(checkNotNull(params)).andThen(tokenRepository.notifyTokenUpdated())
    }
}
