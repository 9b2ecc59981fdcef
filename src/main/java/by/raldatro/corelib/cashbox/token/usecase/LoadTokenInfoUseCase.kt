/*
 * Streams TokenInfo from the repository's loadTokenInfo Observable without transformation. Unlike
 * its neighbours the class is open, so it can be subclassed and its buildUseCase override
 * replaced.
 */
package by.raldatro.corelib.cashbox.token.usecase

import by.raldatro.corelib.cashbox.pojo.token.TokenInfo
import by.raldatro.corelib.cashbox.token.TokenRepository
import by.raldatro.corelib.domain.executor.Executors
import by.raldatro.corelib.domain.usecase.ObservableUseCase
import io.reactivex.Observable
import javax.inject.Inject

/**
 * Получение информации о токене
 */
open class LoadTokenInfoUseCase @Inject constructor(private val tokenRepository: TokenRepository,
                                                    executors: Executors) : ObservableUseCase<TokenInfo, Void>(executors) {

    override fun buildUseCase(params: Void?): Observable<TokenInfo> {
        return tokenRepository.loadTokenInfo()
    }
}
