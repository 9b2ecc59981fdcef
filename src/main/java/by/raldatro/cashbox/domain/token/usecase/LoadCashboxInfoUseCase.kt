/*
 * Loads the cashbox's cabinet information and stores it locally. It zips the endpoint URL, token
 * information and stored credentials, and can first check that the credentials match the token. It
 * then gets the certificate state: a revoked certificate yields a CashboxInfo assembled locally,
 * otherwise the info is fetched over HTTP and parsed. The result sets goods preferences, is
 * persisted, rewrites the seller address and name in the credentials, and is published on the bus
 * when the query asks for it.
 */
package by.raldatro.cashbox.domain.token.usecase

import by.raldatro.cashbox.domain.DomainEvents
import by.raldatro.cashbox.domain.backendError
import by.raldatro.cashbox.domain.http.InfoHttpRequest
import by.raldatro.cashbox.domain.token.query.CashboxInfoQuery
import by.raldatro.corelib.cashbox.creds.usecase.SetCredentialsUseCase
import by.raldatro.corelib.cashbox.pojo.CashboxInfo
import by.raldatro.corelib.cashbox.pojo.CertState
import by.raldatro.corelib.cashbox.prefs.PrefsRepository
import by.raldatro.corelib.cashbox.token.TokenRepository
import by.raldatro.corelib.cashbox.token.exception.CredentialException
import by.raldatro.corelib.cashbox.token.usecase.GetCertStateUseCase
import by.raldatro.corelib.domain.bus.Bus
import by.raldatro.corelib.domain.executor.Executors
import by.raldatro.corelib.domain.usecase.SingleUseCase

import com.google.gson.Gson

import io.reactivex.Single
import io.reactivex.rxkotlin.Singles

import javax.inject.Inject

/**
 * Информация о кассе из кабинета: состояние, блокировки, точка продаж и настройки товаров
 */
class LoadCashboxInfoUseCase @Inject constructor(
    private val setCredentialsUseCase: SetCredentialsUseCase,
    private val getCertStateUseCase: GetCertStateUseCase,
    private val tokenRepository: TokenRepository,
    private val prefsRepository: PrefsRepository,
    private val bus: Bus,
    executors: Executors
) : SingleUseCase<CashboxInfo, CashboxInfoQuery>(executors) {

    override fun buildUseCase(params: CashboxInfoQuery?): Single<CashboxInfo> {
        // The query is required: a null one throws IllegalStateException here.
        val query = checkNotNull(params)
        return Singles.zip(
            tokenRepository.loadEndpointUrl(),
            tokenRepository.getInformation(),
            tokenRepository.getCredentials()
        ).flatMap { (hostUrl, info, creds) ->
            if (query.checkIsInitialized && (creds.unp.isEmpty() || info.unp != creds.unp ||
                        info.deviceId != creds.deviceId || info.operatorCode != creds.operatorCode)
            ) {
                // Thrown inside flatMap, so it becomes the error of the returned Single. It is
                // reached only when checkIsInitialized is set and the stored credentials have an
                // empty UNP or differ from the token in UNP, device id or operator code.
                throw CredentialException("Not initialized!")
            }
            getCertStateUseCase.execute(null, false)
                .flatMap { certState ->
                    if (certState == CertState.REVOKED) {
                        // No server call is made for a revoked certificate. The info is built from
                        // the stored seller address and name, the certificate state and the
                        // caller's default message.
                        Single.just(CashboxInfo(creds.sellerAddress, creds.sellerName, true, certState,
                            query.defaultCertRevokedMessage))
                    } else {
                        // The request carries the endpoint URL, the repository, and the token's
                        // certificate and serial number.
                        tokenRepository.httpExecute(InfoHttpRequest(hostUrl, tokenRepository, info.certificate, info.serialNumber))
                            .map { response ->
                                if (response.code != 200) throw response.backendError()
                                // Any reply other than 200 fails through backendError before
                                // parsing. The body is decoded as UTF-8 JSON with a new Gson for
                                // each reply.
                                Gson().fromJson(String(response.body, Charsets.UTF_8), CashboxInfo::class.java)
                            }
                    }
                }
                .flatMap { cashboxInfo ->
                    prefsRepository.goodsManualDiscount = cashboxInfo.isDiscountManual == 1
                    // Each flag is true only when the server value is exactly 1, so 0, 2 or any
                    // other number sets it false.
                    prefsRepository.goodsRestCounting = cashboxInfo.isComputeRest == 1
                    prefsRepository.goodsBlockIfOversale = cashboxInfo.isBlockNoGoods == 1
                    prefsRepository.isAuthInShift = cashboxInfo.isAuthInShift == 1
                    // Prefs are saved first, then the credentials are copied with the new address
                    // and sell-point name. The info is emitted only after both complete, so a
                    // failure in either fails the load. On the revoked path, this writes back the
                    // address and name just read.
                    prefsRepository.setCashboxInfo(cashboxInfo)
                        .andThen(setCredentialsUseCase.execute(
                            creds.copy(sellerAddress = cashboxInfo.address, sellerName = cashboxInfo.sellPointName), false))
                        .andThen(Single.just(cashboxInfo))
                }
        }.doOnSuccess { if (query.notifyUpdated) bus.publish(DomainEvents.CashboxInfoChangedEvent(it)) }
    }
}
