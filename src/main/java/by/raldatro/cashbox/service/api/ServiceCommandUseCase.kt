/*
 * Dispatches one external-API service command to the matching injected use case or repository and
 * returns its result as a Single. Inputs arrive as a JSON string, and Gson parses them into the
 * type each command expects. Commands whose work is a Completable report SimpleResult(true) on
 * completion through done. Status commands combine several loads, while authentication and
 * password change chain repository calls. Settings are read from or written to the preferences,
 * which must be a PrefsRepositoryExt.
 */
package by.raldatro.cashbox.service.api

import by.raldatro.cashbox.domain.email.query.SentToEmailQuery
import by.raldatro.cashbox.domain.email.query.SentXReportToEmailQuery
import by.raldatro.cashbox.domain.email.usecase.SendChequeToEmailUseCase
import by.raldatro.cashbox.domain.email.usecase.SendXReportToEmailUseCase
import by.raldatro.cashbox.domain.goods.usecase.LoadGoodsReportUseCase
import by.raldatro.cashbox.domain.goods.usecase.LoadGoodsUseCase
import by.raldatro.cashbox.domain.goods.usecase.SearchGoodsUseCase
import by.raldatro.cashbox.domain.token.query.CashboxInfoQuery
import by.raldatro.cashbox.domain.token.usecase.LoadCashboxInfoUseCase
import by.raldatro.cashbox.domain.user.query.ChangePasswordQuery
import by.raldatro.cashbox.domain.user.query.UserAuthQuery
import by.raldatro.cashbox.domain.user.usecase.ChangePasswordUseCase
import by.raldatro.cashbox.domain.user.usecase.UserAuthUseCase
import by.raldatro.cashbox.externalapi.input.PrintCopyInputData
import by.raldatro.cashbox.externalapi.output.SimpleResult
import by.raldatro.cashbox.print.query.PrintChequeByIdQuery
import by.raldatro.cashbox.print.query.PrintGoodsReportQuery
import by.raldatro.cashbox.print.usecase.PrintChequeByIdUseCase
import by.raldatro.cashbox.print.usecase.PrintGoodsReportUseCase
import by.raldatro.cashbox.service.BuildConfig
import by.raldatro.cashbox.service.api.ServiceCommandQuery.ServiceCommand
import by.raldatro.cashbox.service.core.OpCode
import by.raldatro.cashbox.service.impl.prefs.PrefsRepositoryExt
import by.raldatro.corelib.cashbox.cashier.usecase.SetCurrentCashierUseCase
import by.raldatro.corelib.cashbox.currency.CurrencyManager
import by.raldatro.corelib.cashbox.history.usecase.LoadChequeListUseCase
import by.raldatro.corelib.cashbox.pojo.Cashier
import by.raldatro.corelib.cashbox.pojo.printer.PrintType
import by.raldatro.corelib.cashbox.prefs.PrefsRepository
import by.raldatro.corelib.cashbox.printer.PrinterManager
import by.raldatro.corelib.cashbox.report.usecase.CreateXReportUseCase
import by.raldatro.corelib.cashbox.token.TokenRepository
import by.raldatro.corelib.cashbox.token.query.ChangePinQuery
import by.raldatro.corelib.cashbox.token.usecase.ChangePinCodeUseCase
import by.raldatro.corelib.cashbox.token.usecase.LoadNotSendEventsUseCase
import by.raldatro.corelib.cashbox.token.usecase.LoadTokenErrorUseCase
import by.raldatro.corelib.cashbox.token.usecase.LoadTokenInfoUseCase
import by.raldatro.corelib.cashbox.token.usecase.RequestSyncDocumentsUseCase
import by.raldatro.corelib.cashbox.token.usecase.RequestSyncEventsUseCase
import by.raldatro.corelib.domain.executor.Executors
import by.raldatro.corelib.domain.usecase.SingleUseCase
import com.google.gson.Gson
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.rxkotlin.Singles
import javax.inject.Inject

/**
 * Служебные команды внешнего API: токен, синхронизация, настройки, кабинет, товары.
 */
class ServiceCommandUseCase @Inject constructor(
    private val changePinCodeUseCase: ChangePinCodeUseCase,
    private val loadTokenInfoUseCase: LoadTokenInfoUseCase,
    private val loadTokenErrorUseCase: LoadTokenErrorUseCase,
    private val requestSyncDocumentsUseCase: RequestSyncDocumentsUseCase,
    private val requestSyncEventsUseCase: RequestSyncEventsUseCase,
    private val tokenRepository: TokenRepository,
    private val printChequeByIdUseCase: PrintChequeByIdUseCase,
    private val loadChequeListUseCase: LoadChequeListUseCase,
    private val userAuthUseCase: UserAuthUseCase,
    private val printerManager: PrinterManager,
    private val sendChequeToEmailUseCase: SendChequeToEmailUseCase,
    private val sendXReportToEmailUseCase: SendXReportToEmailUseCase,
    private val createXReportUseCase: CreateXReportUseCase,
    private val currencyManager: CurrencyManager,
    private val loadCashboxInfoUseCase: LoadCashboxInfoUseCase,
    private val loadGoodsUseCase: LoadGoodsUseCase,
    private val searchGoodsUseCase: SearchGoodsUseCase,
    private val loadGoodsReportUseCase: LoadGoodsReportUseCase,
    private val printGoodsReportUseCase: PrintGoodsReportUseCase,
    private val loadNotSendEventsUseCase: LoadNotSendEventsUseCase,
    private val setCurrentCashierUseCase: SetCurrentCashierUseCase,
    private val changePasswordUseCase: ChangePasswordUseCase,
    private val prefsRepository: PrefsRepository,
    executors: Executors
) : SingleUseCase<Any, ServiceCommandQuery>(executors) {

    override fun buildUseCase(params: ServiceCommandQuery?): Single<out Any> {
        // A null query throws IllegalStateException at build time rather than as an error in the
        // returned Single.
        val query = checkNotNull(params)
        val json = query.inputJson
        // The when has no else branch, so a new ServiceCommand value needs a branch here. Branches
        // that parse JSON input do so while building, except SET_SETTINGS, so malformed input
        // throws from buildUseCase instead of failing the Single.
        return when (query.serviceCommand) {
            ServiceCommand.SYNC_DOCS -> requestSyncDocumentsUseCase.execute(null, false).done()
            ServiceCommand.SYNC_EVENTS -> requestSyncEventsUseCase.execute(null, false).done()
            // Waits for all three sources. Token info supplies the unsent document count, the
            // token error load supplies the document error, and the first emission of unsent
            // events supplies their count and send error. Any single failure fails the whole
            // status.
            ServiceCommand.SYNC_STATUS ->
                Singles.zip(tokenInfo(), loadTokenErrorUseCase.execute(null, false),
                    loadNotSendEventsUseCase.execute(null, false).firstOrError())
                    .map { (info, documentsError, events) ->
                        SyncStatusOutputData(info.countNotSendDocuments, documentsError, events.size, events.sendError)
                    }
            ServiceCommand.TOKEN_INFO -> tokenInfo()
            // With no opened shift, the caller gets SimpleResult(false) instead of shift data.
            ServiceCommand.SHIFT_INFO -> tokenInfo().map { it.openedShift ?: SimpleResult(false) }
            ServiceCommand.CASHBOX_INFO -> loadCashboxInfoUseCase.execute(CashboxInfoQuery(notifyUpdated = true), false)
            ServiceCommand.CHANGE_PIN -> changePinCodeUseCase.execute(input<ChangePinQuery>(json), false).done()
            ServiceCommand.GET_CHEQUE_IMAGE -> input<PrintCopyInputData>(json).run {
                // The cheque is requested with PrintType.IMAGE and the header and footer lines
                // from the input. The resulting string is wrapped in ImageOutputData.
                printChequeByIdUseCase.execute(PrintChequeByIdQuery(chequeId, false, PrintType.IMAGE, header, footer), false)
                    .map { ImageOutputData(it) }
            }
            // Only the first emitted cheque list is returned. An empty stream fails with
            // NoSuchElementException.
            ServiceCommand.GET_CHEQUES -> loadChequeListUseCase.execute(null, false).firstOrError()
            ServiceCommand.AUTHENTICATE -> input<AuthInputData>(json).let { input ->
                tokenRepository.loadEndpointUrl()
                    .flatMap { hostUrl -> userAuthUseCase.execute(UserAuthQuery(input.login, input.password, hostUrl), false) }
                    .flatMap { user ->
                        tokenRepository.setCredentials(user.credentials)
                            .andThen(tokenRepository.notifyTokenUpdated())
                            .andThen(Single.just(user))
                    }
            }
            ServiceCommand.GET_SETTINGS -> printerManager.availablePrinters.map { printers ->
                val prefs = prefsRepository as PrefsRepositoryExt
                // Settings are read when the available printers arrive and are returned together
                // with that printer list.
                SettingsData(prefs.printerName, prefs.printWidth, prefs.printerType, prefs.goodsEnabled,
                    prefs.goodsManualDiscount, prefs.goodsBlockIfOversale, prefs.goodsRestCounting, prefs.isAuthInShift,
                    printers)
            }
            // Here parsing happens inside fromAction. Bad JSON therefore becomes an error of the
            // Single rather than a thrown exception, and nothing is written until subscription.
            ServiceCommand.SET_SETTINGS -> Completable.fromAction { setSettings(input(json)) }.done()
            ServiceCommand.NEXT_CHEQUE_NUMBER -> tokenRepository.getNextCheckNumber()
            ServiceCommand.SEND_TO_EMAIL -> input<SendToEmailInputData>(json).run {
                sendChequeToEmailUseCase.execute(SentToEmailQuery(email, chequeIds), false).done()
            }
            ServiceCommand.SEND_X_REPORT -> input<SendXReportInputData>(json).let { input ->
                createXReportUseCase.execute(currencyManager.enabledCurrencies, false)
                    .flatMap { sendXReportToEmailUseCase.execute(SentXReportToEmailQuery(input.email, it), false).done() }
            }
            ServiceCommand.GET_GOODS -> loadGoodsUseCase.execute(null, false)
            ServiceCommand.SEARCH_GOODS -> searchGoodsUseCase.execute(input<SearchGoodsInputData>(json).query, false)
            ServiceCommand.GOODS_REPORT -> loadGoodsReportUseCase.execute(null, false)
                .flatMap { printGoodsReportUseCase.execute(PrintGoodsReportQuery(it, PrintType.IMAGE), false) }
                .map { ImageOutputData(it) }
            ServiceCommand.SET_CASHIER -> setCurrentCashierUseCase.execute(input<Cashier>(json), false).done()
            ServiceCommand.CHANGE_PASSWORD -> input<ChangePasswordInputData>(json).let { input ->
                tokenRepository.getInformation()
                    .flatMapCompletable { info ->
                        changePasswordUseCase.execute(
                            ChangePasswordQuery(input.login, input.oldPassword, input.newPassword, cabinetUrl(info.operatorCode)),
                            false)
                    }.done()
            }
        }
    }

    // Takes the first token info emission; the sync status, token info and shift info commands
    // share it.
    private fun tokenInfo() = loadTokenInfoUseCase.execute(null, false).firstOrError()

    // Each null field leaves its setting untouched, so a partial input changes only what it names.
    // The printer name goes to the printer manager, and every other setting goes to the
    // preferences.
    private fun setSettings(settings: SettingsData) {
        val prefs = prefsRepository as PrefsRepositoryExt
        settings.printerName?.let { printerManager.printerName = it }
        settings.printWidth?.let { prefs.printWidth = it }
        settings.printerType?.let { prefs.printerType = it }
        settings.goodsEnabled?.let { prefs.goodsEnabled = it }
        settings.goodsManualDiscount?.let { prefs.goodsManualDiscount = it }
        settings.goodsBlockIfOversale?.let { prefs.goodsBlockIfOversale = it }
        settings.goodsRestCounting?.let { prefs.goodsRestCounting = it }
        settings.isAuthInShift?.let { prefs.isAuthInShift = it }
    }

    // кабинет оператора, к которому относится токен
    private fun cabinetUrl(operatorCode: String) = when (operatorCode) {
        OpCode.RALDATRO -> BuildConfig.CABINET_RALDATRO_URL
        OpCode.WEBKASSA -> BuildConfig.CABINET_WEBKASSA_URL
        OpCode.CASHBOX -> BuildConfig.CABINET_CASHBOX_URL
        else -> BuildConfig.CABINET_PROD_URL
    }

    // Turns completion into SimpleResult(true). A Completable error passes through unchanged.
    private fun Completable.done(): Single<Any> = andThen(Single.just(SimpleResult(true)))

    // The reified T supplies the target class to Gson. A null parse result throws
    // IllegalStateException.
    private inline fun <reified T> input(json: String): T = checkNotNull(Gson().fromJson(json, T::class.java))
}
