/*
 * Declares the asynchronous API for a token-backed cashbox, where every operation returns an
 * RxJava Single, Completable or Observable, so callers compose and subscribe rather than block. A
 * Single emits one result or an error, and a Completable signals only completion or failure. The
 * Observable methods (token info, service connection, events and event count) can emit more than
 * once. The default arguments on closeShift and logOut belong to the interface, so Kotlin callers
 * may omit them, and overriding implementations cannot declare different defaults.
 */
package by.raldatro.corelib.cashbox.token

import by.raldatro.corelib.cashbox.pojo.Cashier
import by.raldatro.corelib.cashbox.pojo.cheque.Cheque
import by.raldatro.corelib.cashbox.pojo.currency.Amount
import by.raldatro.corelib.cashbox.pojo.currency.Currency
import by.raldatro.corelib.cashbox.pojo.currency.CurrencyRate
import by.raldatro.corelib.cashbox.pojo.report.XReport
import by.raldatro.corelib.cashbox.pojo.report.ZReport
import by.raldatro.corelib.cashbox.pojo.token.CashboxCredentials
import by.raldatro.corelib.cashbox.pojo.token.HttpRequest
import by.raldatro.corelib.cashbox.pojo.token.HttpResponse
import by.raldatro.corelib.cashbox.pojo.token.Information
import by.raldatro.corelib.cashbox.pojo.token.TokenEventList
import by.raldatro.corelib.cashbox.pojo.token.TokenInfo

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

import java.math.BigDecimal
import java.util.Date

interface TokenRepository {
    fun isAlive(): Single<Boolean>

    fun checkDeviceAuthorized(): Completable
    fun checkPinCode(pinCode: String): Completable
    fun loadTokenInfo(): Observable<TokenInfo>

    fun notifyTokenUpdated(): Completable
    fun getNextCheckNumber(): Single<Long>
    fun registerCheque(cheque: Cheque): Single<String>
    fun closeShift(currencies: List<Currency>, extras: String? = null): Single<ZReport>
    fun openShift(cashier: Cashier, date: Date, currencies: List<CurrencyRate>): Completable
    /**
     * Takes the PUK code first and the new PIN second, which is the reverse of the field order in
     * ChangePinQuery, so passing arguments by name avoids swapping them.
     */
    fun changePinCode(pukCode: String, newPinCode: String): Completable
    fun loadXReport(currencies: List<Currency>): Single<XReport>
    fun getIncomeBalance(): Single<List<Amount>>
    fun getOutcomeBalance(): Single<List<Amount>>
    fun getInformation(): Single<Information>
    fun requestSyncDocuments(): Completable
    fun requestSyncEvents(): Completable
    fun loadTokenError(): Single<String>
    fun loadEndpointUrl(): Single<String>
    fun loadEndpointUrlList(): Single<List<String>>
    fun setEndpointUrl(url: String): Completable
    /**
     * Returns an Observable of Boolean, so the connection state can be reported repeatedly rather
     * than answered once.
     */
    fun createTokenServiceConnection(): Observable<Boolean>
    fun getTokenEvents(): Observable<TokenEventList>
    fun getTokenEventsCount(): Observable<Int>
    fun getEventSendingError(): Single<String>
    /**
     * When a caller omits silent it is false, and this default applies to every implementation.
     */
    fun logOut(silent: Boolean = false): Completable
    fun httpExecute(request: HttpRequest): Single<HttpResponse>
    fun sign(data: ByteArray): Single<ByteArray>
    fun getCredentials(): Single<CashboxCredentials>
    fun setCredentials(credentials: CashboxCredentials): Completable
    fun getTokenServiceApkHash(): Single<String>
    fun getPkVersion(): Single<String>
    fun registerCancellation(
        amount: Amount, correctionsCount: Int, correctionsSum: BigDecimal
    ): Completable

    fun getCertificateState(certificate: ByteArray): Single<Int>
    fun canonicalize(json: String): Single<String>
    fun isEmulatedService(): Single<Boolean>
    fun getCurrencyRate(currency: Currency): Single<CurrencyRate>
}
