/*
 * Changes the token's PIN by passing the query's PUK code and new PIN to the token repository. The
 * Executors are handed on to the CompletableUseCase base unchanged.
 */
package by.raldatro.corelib.cashbox.token.usecase

import by.raldatro.corelib.cashbox.token.TokenRepository
import by.raldatro.corelib.cashbox.token.query.ChangePinQuery
import by.raldatro.corelib.domain.executor.Executors
import by.raldatro.corelib.domain.usecase.CompletableUseCase
import io.reactivex.Completable
import io.reactivex.Observable
import javax.inject.Inject

class ChangePinCodeUseCase @Inject constructor(private val tokenRepository: TokenRepository,
                                               executors: Executors) : CompletableUseCase<ChangePinQuery>(executors) {

    override fun buildUseCase(params: ChangePinQuery?): Completable {
        // checkNotNull runs while the stream is being built, before any subscription. A null query
        // therefore throws IllegalStateException at build time instead of arriving as an onError.
        return Observable.just(checkNotNull(params))
                .flatMapCompletable { tokenRepository.changePinCode(it.pukCode, it.pinCode) }
    }
}
