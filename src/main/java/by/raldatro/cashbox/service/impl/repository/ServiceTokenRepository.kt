/*
 * Implements TokenRepository over the TokenDevice currently held by TokenDeviceManager. Each call
 * wraps blocking device work in a Single, Completable or Observable that runs on subscription,
 * converting cashbox cheques, rates and amounts into the token's pojo types and token reports back
 * into XReport and ZReport. Calls that need the device go through token(), which throws
 * TokenNotFoundException when none is present; the sync requests and getTokenEvents instead skip a
 * missing token. Noteworthy outcomes are logged as LogEvents through ServiceRepository,
 * opened-shift params are kept in PrefsRepository, and credentials and endpoint URLs live in the
 * token's prefs manager.
 */
package by.raldatro.cashbox.service.impl.repository

import by.peltelin.softwarecashdesk.fiscalserver.client.ca.CertificateVerificationException
import by.peltelin.softwarecashdesk.fiscaltoken.TokenException
import by.raldatro.cashbox.service.BuildConfig
import by.raldatro.cashbox.service.common.ServiceRepository
import by.raldatro.cashbox.service.common.token.TokenDevice
import by.raldatro.cashbox.service.common.token.TokenDeviceManager
import by.raldatro.cashbox.service.core.FiscalFactory
import by.raldatro.cashbox.service.core.logEvent
import by.raldatro.cashbox.service.utils.JsonCanonizationRupHelperPk
import by.raldatro.corelib.cashbox.pojo.CertState
import by.raldatro.corelib.cashbox.pojo.Cashier
import by.raldatro.corelib.cashbox.pojo.cheque.Cheque
import by.raldatro.corelib.cashbox.pojo.currency.Amount
import by.raldatro.corelib.cashbox.pojo.currency.Currency
import by.raldatro.corelib.cashbox.pojo.currency.CurrencyRate
import by.raldatro.corelib.cashbox.pojo.deposit.Deposit
import by.raldatro.corelib.cashbox.pojo.moneyback.MoneyBack
import by.raldatro.corelib.cashbox.pojo.report.ReportCounter
import by.raldatro.corelib.cashbox.pojo.report.XReport
import by.raldatro.corelib.cashbox.pojo.report.ZReport
import by.raldatro.corelib.cashbox.pojo.rollback.Rollback
import by.raldatro.corelib.cashbox.pojo.sale.Sale
import by.raldatro.corelib.cashbox.pojo.token.CashboxCredentials
import by.raldatro.corelib.cashbox.pojo.token.HttpRequest
import by.raldatro.corelib.cashbox.pojo.token.HttpResponse
import by.raldatro.corelib.cashbox.pojo.token.Information
import by.raldatro.corelib.cashbox.pojo.token.Shift
import by.raldatro.corelib.cashbox.pojo.token.TokenEvent
import by.raldatro.corelib.cashbox.pojo.token.TokenEventList
import by.raldatro.corelib.cashbox.pojo.token.TokenInfo
import by.raldatro.corelib.cashbox.pojo.token.TokenRegistrationInfo
import by.raldatro.corelib.cashbox.pojo.withdraw.Withdraw
import by.raldatro.corelib.cashbox.prefs.PrefsRepository
import by.raldatro.corelib.cashbox.token.TokenRepository
import by.raldatro.corelib.cashbox.token.exception.TokenNotFoundException
import by.raldatro.corelib.cashbox.token.exception.UnauthorizedTokenException
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject
import java.io.IOException
import java.math.BigDecimal
import java.util.Date
import java.util.UUID
import java.util.concurrent.Executors
import javax.inject.Inject
import by.raldatro.cashbox.service.common.pojo.Amount as TokenAmount
import by.raldatro.cashbox.service.common.pojo.Cheque as TokenCheque
import by.raldatro.cashbox.service.common.pojo.Counter as TokenCounter
import by.raldatro.cashbox.service.common.pojo.CurrencyRate as TokenCurrencyRate
import by.raldatro.cashbox.service.common.pojo.Deposit as TokenDeposit
import by.raldatro.cashbox.service.common.pojo.MoneyBack as TokenMoneyBack
import by.raldatro.cashbox.service.common.pojo.Rollback as TokenRollback
import by.raldatro.cashbox.service.common.pojo.Sale as TokenSale
import by.raldatro.cashbox.service.common.pojo.Withdraw as TokenWithdraw

/**
 * The token repository over the USB token: maps the cashbox documents to the token's and back,
 * keeps the cashbox credentials in the settings and logs the token events.
 */
class ServiceTokenRepository @Inject constructor(
    private val tokenDeviceManager: TokenDeviceManager,
    private val serviceRepository: ServiceRepository,
    private val fiscalFactory: FiscalFactory,
    private val prefsRepository: PrefsRepository
) : TokenRepository {

    private companion object {
        /**
         * Token error codes that onTokenError turns into the ShiftExpired and NotEnoughMemory
         * events.
         */
        const val TOKEN_ERROR_SHIFT_IDLE_TIMEOUT = 31
        const val TOKEN_ERROR_INSUFFICIENT_SPACE = 103
    }

    /**
     * Each emission makes loadTokenInfo rebuild its TokenInfo. Because this is a PublishSubject,
     * emissions made while nobody is subscribed are dropped.
     */
    private val tokenUpdates = PublishSubject.create<Unit>()
    // documents and events are sent one job at a time, apart from the callers
    private val syncExecutor = Executors.newSingleThreadExecutor { Thread(it, "token-sync").apply { isDaemon = true } }

    /**
     * Taken from the manager on each use rather than kept in a field.
     */
    private val prefsManager get() = tokenDeviceManager.getPrefsManager()

    /**
     * Looked up on every call, so the next operation sees any change of the current token.
     */
    private fun token(): TokenDevice = tokenDeviceManager.getToken() ?: throw TokenNotFoundException()

    private fun log(token: TokenDevice, vararg events: LogEvent) = serviceRepository.logEvent(token, *events)

    override fun isAlive(): Single<Boolean> = Single.fromCallable { token().isAlive() }

    override fun checkDeviceAuthorized(): Completable = Completable.fromAction {
        if (!token().isAuthorized()) throw UnauthorizedTokenException()
    }

    override fun checkPinCode(pinCode: String): Completable = Completable.fromAction {
        val token = token()
        // A failed PIN login logs PinCodeFail and rethrows the original exception, so the expiry
        // and mismatch checks below never run.
        try {
            token.pinCodeAuth(pinCode)
        } catch (e: Exception) {
            log(token, LogEvent.PinCodeFail())
            throw e
        }
        // Read only after a successful login. The expiration time is logged on every success, and
        // TokenExpired is added when that date is already past.
        val info = token.getRegistrationInfo()
        log(token, LogEvent.PinCodeSuccess(), LogEvent.TokenExpirationTime(info.expirationDate.time))
        if (info.expirationDate.before(Date())) log(token, LogEvent.TokenExpired())
        // settings confirmed by the cabinet for another cashbox
        if (prefsManager.getUnp().isNotEmpty() &&
            (prefsManager.getUnp() != info.unp || prefsManager.getDeviceId() != info.deviceId)) {
            // Only logged: the PIN check still completes normally. An empty stored UNP skips this
            // check entirely.
            log(token, LogEvent.IdentifiersMismatch())
        }
        // Same rule for the operator code: skipped while empty, logged when different, never
        // thrown.
        if (prefsManager.getOperatorCode().isNotEmpty() && prefsManager.getOperatorCode() != info.operatorCode) {
            log(token, LogEvent.OperatorCodeMismatch())
        }
    }

    /**
     * startWith gives each subscriber one TokenInfo at once, and further ones follow each
     * notifyTokenUpdated. If no token is present, token() errors the stream and ends it.
     */
    override fun loadTokenInfo(): Observable<TokenInfo> = tokenUpdates.startWith(Unit).map {
        val token = token()
        // The error text is reduced to a flag: any non-empty text counts as a sending error.
        val docSendingError = token.getDocSendingError()
        TokenInfo(information(token), credentials(), token.isAuthorized(), token.getDocumentsCount(),
            docSendingError.isNotEmpty(), openedShift(token))
    }

    // the shift the token has open; its X report needs the PIN login
    private fun openedShift(token: TokenDevice): Shift? {
        // No shift is reported without PIN authorization. A TokenException from the X report also
        // means no open shift, while any other exception propagates.
        if (!token.isAuthorized()) return null
        val report = try {
            token.getXReport(emptyList())
        } catch (e: TokenException) {
            return null
        }
        // Cash in is read only for the currencies in the income balance, so a currency with no
        // income entry gets no cash-in amount.
        val cashIns = token.getIncomeBalance().map { token.getCashIn(it.currency).toAmount() }
        // The params come from what openShift saved in prefs; the open date and number come from
        // the token's report.
        return Shift(prefsRepository.getOpenedShiftParams(), report.shiftOpenDate, report.number, cashIns)
    }

    /**
     * Only current loadTokenInfo subscribers receive this.
     */
    override fun notifyTokenUpdated(): Completable = Completable.fromAction { tokenUpdates.onNext(Unit) }

    override fun getNextCheckNumber(): Single<Long> = Single.fromCallable { token().getNextChequeNumber() }

    /**
     * Each supported cheque type maps to one token call, and that call's string becomes the
     * result. Deposit and Withdraw send only the header and total sum. For any other type, the
     * UnsupportedOperationException passes through onTokenError without logging.
     */
    override fun registerCheque(cheque: Cheque): Single<String> = Single.fromCallable {
        val token = token()
        onTokenError(token) {
            when (cheque) {
                is Sale -> token.registerSale(cheque.toTokenSale())
                is Deposit -> token.registerDeposit(TokenDeposit(cheque.header.toTokenHeader(), cheque.totals.sum))
                is Withdraw -> token.registerWithdraw(TokenWithdraw(cheque.header.toTokenHeader(), cheque.totals.sum))
                is MoneyBack -> token.registerMoneyBack(cheque.toTokenMoneyBack())
                is Rollback -> token.registerRollback(cheque.toTokenRollback())
                else -> throw UnsupportedOperationException("${cheque.javaClass.simpleName} is not supported by the token")
            }
        }
    }

    // token failures that are cashbox events
    private fun <T> onTokenError(token: TokenDevice, block: () -> T): T = try {
        block()
    } catch (e: TokenException) {
        // Only the two known codes log an event, and every TokenException is rethrown unchanged.
        // For example, code 31 logs ShiftExpired and the caller still gets the exception.
        when (e.errorCode) {
            TOKEN_ERROR_SHIFT_IDLE_TIMEOUT -> log(token, LogEvent.ShiftExpired())
            TOKEN_ERROR_INSUFFICIENT_SPACE -> log(token, LogEvent.NotEnoughMemory())
        }
        throw e
    } catch (e: IOException) {
        // An IOException is logged as a token malfunction. Exceptions of any other type pass
        // through unlogged.
        log(token, LogEvent.TokenMalfunction())
        throw e
    }

    /**
     * The currency is sent as its enum name; cashierId, number, date and extras pass through as
     * they are.
     */
    private fun Cheque.Header.toTokenHeader() = TokenCheque.Header(cashierId, number, date, currency.name, extras)

    private fun Sale.ItemInfo.toTokenItemInfo() = TokenSale.ItemInfo(type, id, productName, quantity, amount)

    private fun Sale.toTokenSale() = TokenSale(
        header.toTokenHeader(),
        items.map { TokenSale.Item(it.info.toTokenItemInfo(), it.sum, it.discount, it.vat) },
        totals.let { TokenSale.Totals(it.sum, it.cashlessSum, it.cashSum, it.otherSum) },
        TokenSale.SubTotals(subTotals.sum, subTotals.discount),
        totals.overage,
        corrections
    )

    /**
     * A money back carries a single item, and its totals have no otherSum.
     */
    private fun MoneyBack.toTokenMoneyBack() = TokenMoneyBack(
        header.toTokenHeader(),
        TokenMoneyBack.Item(itemInfo.toTokenItemInfo()),
        totals.let { TokenMoneyBack.Totals(it.sum, it.cashlessSum, it.cashSum) }
    )

    /**
     * A rollback refers to the original cheque only by parentNumber and reuses the sale totals
     * type, including otherSum.
     */
    private fun Rollback.toTokenRollback() = TokenRollback(
        header.toTokenHeader(),
        TokenRollback.Item(parentNumber),
        totals.let { TokenSale.Totals(it.sum, it.cashlessSum, it.cashSum, it.otherSum) }
    )

    override fun closeShift(currencies: List<Currency>, extras: String?): Single<ZReport> = Single.fromCallable {
        val token = token()
        // Read before closing; the Z report is given this value as its document number.
        val documentNumber = token.getNextChequeNumber()
        // Balances are taken before the close and later matched to the report counters by currency
        // name.
        val balances = balances(token, currencies)
        val report = try {
            onTokenError(token) { token.closeShift(Date(), currencies.map { it.name }.toMutableList(), extras) }
        } catch (e: Exception) {
            // After onTokenError has logged its own event, any failure also logs ZReportError and
            // is rethrown.
            log(token, LogEvent.ZReportError())
            throw e
        }
        log(token, LogEvent.ShiftClosed())
        // Counters whose currency is missing from the balances get zero cash in and zero income
        // balance.
        val xReport = XReport(report.cashRegisterId, report.number, report.shiftOpenDate,
            report.counters.toReportCounters(balances), report.salesCount, report.firstSaleNumber,
            report.lastSaleNumber, report.unp, TokenRegistrationInfo(information(token)))
        // The shift id comes from the params saved by openShift, not from the token.
        ZReport(report.id, prefsRepository.getOpenedShiftParams().shiftId, report.date, xReport, documentNumber, extras)
    }

    // cash in and income balance of each currency
    private fun balances(token: TokenDevice, currencies: List<Currency>): Map<String, Pair<BigDecimal, BigDecimal>> {
        // Each requested currency maps to a pair of cash in and income balance. A currency absent
        // from the income list gets BigDecimal.ZERO as its second value.
        val income = token.getIncomeBalance()
        return currencies.associate { currency ->
            currency.name to Pair(token.getCashIn(currency.name).value,
                income.firstOrNull { it.currency == currency.name }?.value ?: BigDecimal.ZERO)
        }
    }

    /**
     * Currency.valueOf throws IllegalArgumentException when the token reports a name with no
     * matching enum constant. The three count and sum pairs before incomeBalance are always zero
     * here.
     */
    private fun List<TokenCounter>.toReportCounters(balances: Map<String, Pair<BigDecimal, BigDecimal>>) = map {
        val (cashIn, incomeBalance) = balances[it.currency] ?: Pair(BigDecimal.ZERO, BigDecimal.ZERO)
        ReportCounter(Currency.valueOf(it.currency), cashIn, it.saleCount, it.saleSum, it.saleCashlessSum,
            it.saleCashSum, it.moneyBackCount, it.moneyBackSum, it.depositCount, it.depositSum, it.withdrawCount,
            it.withdrawSum, it.cancelCount, it.cancelSum, it.rollbackCount, it.rollbackSum, it.correctionCount,
            it.correctionSum, 0, BigDecimal.ZERO, 0, BigDecimal.ZERO, 0, BigDecimal.ZERO, incomeBalance)
    }

    override fun openShift(cashier: Cashier, date: Date, currencies: List<CurrencyRate>): Completable =
        Completable.fromAction {
            val token = token()
            val info = token.getRegistrationInfo()
            // Rates are copied field by field and handed to the token as a mutable list.
            val rates = currencies.map { TokenCurrencyRate(it.currency, it.unscaledValue, it.scale, it.units) }
            // The UNP and device id strings from the registration info are parsed with toLong,
            // which throws NumberFormatException on non-numeric text.
            onTokenError(token) { token.openShift(info.unp.toLong(), info.deviceId.toLong(), date, rates.toMutableList()) }
            // Stored only after the token has opened the shift. Each opening gets a new random
            // UUID as its shift id, which closeShift later puts into the Z report.
            prefsRepository.setOpenedShiftParams(
                Shift.Params(UUID.randomUUID().toString(), cashier, token.getDeviceInfo().serialNumber)
            )
            log(token, LogEvent.ShiftOpened())
        }

    override fun changePinCode(pukCode: String, newPinCode: String): Completable = Completable.fromAction {
        val token = token()
        // The PUK login must succeed first; if it fails, the PIN is not changed and nothing is
        // logged.
        token.pukCodeAuth(pukCode)
        token.changePinCode(newPinCode)
    }

    /**
     * Builds the same XReport shape as closeShift, but without closing the shift and without
     * onTokenError logging.
     */
    override fun loadXReport(currencies: List<Currency>): Single<XReport> = Single.fromCallable {
        val token = token()
        val report = token.getXReport(currencies.map { it.name })
        XReport(report.cashRegisterId, report.number, report.shiftOpenDate,
            report.counters.toReportCounters(balances(token, currencies)), report.salesCount, report.firstSaleNumber,
            report.lastSaleNumber, report.unp, TokenRegistrationInfo(information(token)))
    }

    private fun TokenAmount.toAmount() = Amount(currency, value)

    override fun getIncomeBalance(): Single<List<Amount>> =
        Single.fromCallable { token().getIncomeBalance().map { it.toAmount() } }

    // the token device reports no outcome balance
    override fun getOutcomeBalance(): Single<List<Amount>> = Single.just(emptyList())

    override fun getInformation(): Single<Information> = Single.fromCallable { information(token()) }

    /**
     * Both device info and registration info are read from the token on every call.
     */
    private fun information(token: TokenDevice): Information {
        val device = token.getDeviceInfo()
        val info = token.getRegistrationInfo()
        return Information(info.organizationName, info.unp, info.deviceId, device.serialNumber, device.deviceLabel,
            info.city, info.regNumber, info.address, info.operatorName, info.operatorCode, info.model,
            info.expirationDate, info.certificate, device.pinCodeLength, device.pukCodeLength)
    }

    /**
     * Returns as soon as the job is queued, and a missing token is skipped without error. On the
     * single sync thread, extras go before documents, and jobs from repeated requests run one
     * after another. A failure inside a job never reaches the Completable's subscriber.
     */
    override fun requestSyncDocuments(): Completable = Completable.fromAction {
        tokenDeviceManager.getToken()?.let { token ->
            syncExecutor.execute {
                token.submitExtras { false }
                token.submitDocuments { false }
            }
        }
    }

    override fun requestSyncEvents(): Completable = Completable.fromAction {
        // Uses the same queue, so event submission waits behind any pending document job.
        tokenDeviceManager.getToken()?.let { token -> syncExecutor.execute { token.submitEvents { false } } }
    }

    override fun loadTokenError(): Single<String> = Single.fromCallable { token().getDocSendingError() }

    override fun loadEndpointUrl(): Single<String> = Single.fromCallable { prefsManager.getCurrentEndpointUrl() }

    override fun loadEndpointUrlList(): Single<List<String>> = Single.fromCallable { prefsManager.getEndpointsUrls() }

    override fun setEndpointUrl(url: String): Completable = Completable.fromAction { prefsManager.setCurrentEndpointUrl(url) }

    // the token is local: no service to bind to
    override fun createTokenServiceConnection(): Observable<Boolean> = Observable.just(true)

    override fun getTokenEvents(): Observable<TokenEventList> = Observable.fromCallable {
        // The sending error is null when no token is present. Events are read from
        // ServiceRepository by blocking on its Single, and their order is kept.
        TokenEventList(tokenDeviceManager.getToken()?.getEventSendingError()).apply {
            serviceRepository.getDescOrderedEvents().blockingGet().forEach {
                // The stored date is a long turned into a Date, so it is treated as epoch
                // milliseconds.
                add(TokenEvent(it.id, it.tokenSerial, it.cashRegisterId, Date(it.date), it.code, it.param, it.attachment))
            }
        }
    }

    override fun getTokenEventsCount(): Observable<Int> = serviceRepository.getEventsCount().toObservable()

    override fun getEventSendingError(): Single<String> = Single.fromCallable { token().getEventSendingError() }

    override fun logOut(silent: Boolean): Completable = Completable.fromAction {
        val token = token()
        // silent only skips the TurnOff event; the logout happens either way.
        if (!silent) log(token, LogEvent.TurnOff())
        token.logOut()
    }

    override fun httpExecute(request: HttpRequest): Single<HttpResponse> =
        Single.fromCallable { tokenDeviceManager.httpExecute(request) }

    override fun sign(data: ByteArray): Single<ByteArray> = Single.fromCallable { token().sign(data) }

    override fun getCredentials(): Single<CashboxCredentials> = Single.fromCallable { credentials() }

    /**
     * Read from the prefs manager on each call; every TokenInfo also embeds these credentials.
     */
    private fun credentials() = prefsManager.let {
        CashboxCredentials(it.getOperatorCode(), it.getUnp(), it.getDeviceId(), it.getSellerAddress(), it.getSellerName())
    }

    override fun setCredentials(credentials: CashboxCredentials): Completable = Completable.fromAction {
        // Five separate writes: if one fails part-way, the fields written before it stay stored.
        prefsManager.setOperatorCode(credentials.operatorCode)
        prefsManager.setUnp(credentials.unp)
        prefsManager.setDeviceId(credentials.deviceId)
        prefsManager.setSellerAddress(credentials.sellerAddress)
        prefsManager.setSellerName(credentials.sellerName)
    }

    // no separate token service application
    override fun getTokenServiceApkHash(): Single<String> = Single.just("")

    override fun getPkVersion(): Single<String> = Single.just(BuildConfig.VERSION)

    override fun registerCancellation(amount: Amount, correctionsCount: Int, correctionsSum: BigDecimal): Completable =
        Completable.fromAction {
            // The amount is converted to the token's pair of value and currency name.
            token().registerSalesCancellation(TokenAmount(amount.value, amount.currency.name), correctionsCount, correctionsSum)
        }

    // CertState codes are the verification error codes times -10
    override fun getCertificateState(certificate: ByteArray): Single<Int> = Single.fromCallable {
        // For example, verification error code 3 yields -30. Exceptions of any other type error
        // the Single.
        try {
            fiscalFactory.createClientFactory().createCertificateAuthorityStore().verifyCertificate(certificate)
            CertState.VALID
        } catch (e: CertificateVerificationException) {
            -e.errorCode * 10
        }
    }

    override fun canonicalize(json: String): Single<String> = Single.fromCallable {
        // Parses the JSON into a generic object and writes it back out through the same helper.
        JsonCanonizationRupHelperPk.createJson(JsonCanonizationRupHelperPk.createObject(json, Any::class.java))
    }

    override fun isEmulatedService(): Single<Boolean> = Single.just(false)

    override fun getCurrencyRate(currency: Currency): Single<CurrencyRate> = Single.fromCallable {
        token().getCurrencyRate(currency.name).let { CurrencyRate(it.currency, it.unscaledValue, it.scale, it.units) }
    }
}
