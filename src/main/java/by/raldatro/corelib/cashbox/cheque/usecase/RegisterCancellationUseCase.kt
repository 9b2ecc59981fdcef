/*
 * Registers a cancellation with the token repository by unpacking a CancellationQuery into its
 * amount, correction count and correction sum.
 */
package by.raldatro.corelib.cashbox.cheque.usecase

import by.raldatro.corelib.cashbox.cheque.query.CancellationQuery
import by.raldatro.corelib.cashbox.token.TokenRepository
import by.raldatro.corelib.domain.executor.Executors
import by.raldatro.corelib.domain.usecase.CompletableUseCase
import io.reactivex.Completable
import javax.inject.Inject

class RegisterCancellationUseCase @Inject
constructor(
        private val tokenRepository: TokenRepository,
        executors: Executors
) : CompletableUseCase<CancellationQuery>(executors) {

    override fun buildUseCase(params: CancellationQuery?): Completable {
        // checkNotNull throws IllegalStateException while building if params is null, before any
        // Completable exists; it also smart-casts params, so the later field reads need no null
        // checks.
        return tokenRepository.registerCancellation(checkNotNull(params).amount, params.correctionsCount, params.correctionsSum)
    }
}
