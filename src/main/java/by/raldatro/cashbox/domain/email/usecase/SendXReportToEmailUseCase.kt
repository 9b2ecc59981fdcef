/*
 * Emails an X report: it waits for the endpoint URL, token information and credentials, builds a
 * send request carrying the certificate, address, credentials and report, and executes it through
 * the token repository, completing only on HTTP 200.
 */
package by.raldatro.cashbox.domain.email.usecase

import by.raldatro.cashbox.domain.backendError
import by.raldatro.cashbox.domain.email.query.SentXReportToEmailQuery
import by.raldatro.cashbox.domain.http.SendXReportToEmailHttpRequest
import by.raldatro.corelib.cashbox.token.TokenRepository
import by.raldatro.corelib.domain.executor.Executors
import by.raldatro.corelib.domain.usecase.CompletableUseCase

import io.reactivex.Completable
import io.reactivex.rxkotlin.Singles

import javax.inject.Inject

class SendXReportToEmailUseCase @Inject constructor(
        private val tokenRepository: TokenRepository,
        executors: Executors
) : CompletableUseCase<SentXReportToEmailQuery>(executors) {
    override fun buildUseCase(params: SentXReportToEmailQuery?): Completable {
        // A null query throws IllegalStateException while the Completable is being built, before
        // any subscription.
        val query = checkNotNull(params)
        // All three Singles must succeed; the triple is destructured into host URL, info and
        // credentials, and any failure skips the request.
        return Singles.zip(tokenRepository.loadEndpointUrl(), tokenRepository.getInformation(), tokenRepository.getCredentials())
                .flatMapCompletable { (hostUrl, info, credentials) ->
                    val httpRequest = SendXReportToEmailHttpRequest(
                            hostUrl,
                            tokenRepository,
                            info.certificate,
                            query.email,
                            credentials,
                            query.xreport
                    )
                    tokenRepository.httpExecute(httpRequest)
                            .flatMapCompletable { response ->
                                if (response.code == 200)
                                    Completable.complete()
                                else {
                                    // Any code but 200 fails; RxJava turns this throw into onError
                                    // carrying the backend error.
                                    throw response.backendError()
                                }
                            }
                }
    }
}
