/*
 * Emails cheques by document id: it waits for the endpoint URL and token information, builds a
 * send request with the certificate, address and ids, and executes it through the token
 * repository, completing only on HTTP 200.
 */
package by.raldatro.cashbox.domain.email.usecase

import by.raldatro.cashbox.domain.backendError
import by.raldatro.cashbox.domain.email.query.SentToEmailQuery
import by.raldatro.cashbox.domain.http.SendChequeToEmailHttpRequest
import by.raldatro.corelib.cashbox.token.TokenRepository
import by.raldatro.corelib.domain.executor.Executors
import by.raldatro.corelib.domain.usecase.CompletableUseCase

import io.reactivex.Completable
import io.reactivex.rxkotlin.Singles

import javax.inject.Inject

class SendChequeToEmailUseCase @Inject constructor(
        private val tokenRepository: TokenRepository,
        executors: Executors
) : CompletableUseCase<SentToEmailQuery>(executors) {
    override fun buildUseCase(params: SentToEmailQuery?): Completable {
        // A null query throws IllegalStateException while the Completable is being built, before
        // any subscription.
        val query = checkNotNull(params)
        // Both Singles must succeed; if either fails, no request is sent and that error passes
        // downstream.
        return Singles.zip(tokenRepository.loadEndpointUrl(), tokenRepository.getInformation())
                .flatMapCompletable { (hostUrl, info) ->
                    val httpRequest = SendChequeToEmailHttpRequest(hostUrl, tokenRepository, info.certificate, query.email, query.docIds)
                    tokenRepository.httpExecute(httpRequest)
                            .flatMapCompletable { response ->
                                if (response.code == 200)
                                    Completable.complete()
                                else {
                                    // Any code but 200, even 204, fails; RxJava turns this throw
                                    // into onError carrying the backend error.
                                    throw response.backendError()
                                }
                            }
                }
    }
}
