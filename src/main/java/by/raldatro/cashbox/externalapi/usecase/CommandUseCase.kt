/*
 * Runs one external API command. It reads token information, rejects every command except closing
 * the shift once the token has expired, parses the command's JSON input with Gson and dispatches
 * to the matching use case. Sale, deposit, withdraw, moneyback, rollback and X report print the
 * registered document and return the document itself. Cancellation and print-copy return
 * SimpleResult(true). Opening and closing the shift also print the cheques those use cases return,
 * and closing prints the Z report before returning it.
 */
package by.raldatro.cashbox.externalapi.usecase

import by.raldatro.cashbox.domain.shift.query.CloseShiftQuery
import by.raldatro.cashbox.domain.shift.query.OpenShiftQuery
import by.raldatro.cashbox.domain.shift.usecase.CloseShiftUseCase
import by.raldatro.cashbox.domain.shift.usecase.OpenShiftUseCase
import by.raldatro.cashbox.externalapi.input.CancellationInputData
import by.raldatro.cashbox.externalapi.input.CloseShiftInputData
import by.raldatro.cashbox.externalapi.input.OpenShiftInputData
import by.raldatro.cashbox.externalapi.input.PrintCopyInputData
import by.raldatro.cashbox.externalapi.input.RegisterDepositInputData
import by.raldatro.cashbox.externalapi.input.RegisterMoneybackInputData
import by.raldatro.cashbox.externalapi.input.RegisterRollbackInputData
import by.raldatro.cashbox.externalapi.input.RegisterSaleInputData
import by.raldatro.cashbox.externalapi.input.RegisterWithdrawInputData
import by.raldatro.cashbox.externalapi.input.XReportInputData
import by.raldatro.cashbox.externalapi.output.SimpleResult
import by.raldatro.cashbox.externalapi.query.CommandQuery
import by.raldatro.cashbox.externalapi.query.CommandQuery.Command
import by.raldatro.cashbox.print.query.PrintBalanceChangeQuery
import by.raldatro.cashbox.print.query.PrintChequeByIdQuery
import by.raldatro.cashbox.print.query.PrintSaleQuery
import by.raldatro.cashbox.print.query.PrintXReportQuery
import by.raldatro.cashbox.print.query.PrintZReportQuery
import by.raldatro.cashbox.print.usecase.PrintBalanceChangeUseCase
import by.raldatro.cashbox.print.usecase.PrintChequeByIdUseCase
import by.raldatro.cashbox.print.usecase.PrintSalesChequeUseCase
import by.raldatro.cashbox.print.usecase.PrintXReportUseCase
import by.raldatro.cashbox.print.usecase.PrintZReportUseCase
import by.raldatro.corelib.cashbox.changebalance.query.DepositQuery
import by.raldatro.corelib.cashbox.changebalance.query.WithdrawQuery
import by.raldatro.corelib.cashbox.changebalance.usecase.CreateDepositUseCase
import by.raldatro.corelib.cashbox.changebalance.usecase.CreateWithdrawUseCase
import by.raldatro.corelib.cashbox.cheque.query.CancellationQuery
import by.raldatro.corelib.cashbox.cheque.usecase.RegisterCancellationUseCase
import by.raldatro.corelib.cashbox.currency.CurrencyManager
import by.raldatro.corelib.cashbox.moneyback.query.MoneyBackQuery
import by.raldatro.corelib.cashbox.moneyback.usecase.CreateMoneyBackUseCase
import by.raldatro.corelib.cashbox.pojo.cheque.Cheque
import by.raldatro.corelib.cashbox.pojo.printer.PrintLine
import by.raldatro.corelib.cashbox.pojo.printer.PrintType
import by.raldatro.corelib.cashbox.prefs.PrefsRepository
import by.raldatro.corelib.cashbox.report.usecase.CreateXReportUseCase
import by.raldatro.corelib.cashbox.rollback.query.RollbackQuery
import by.raldatro.corelib.cashbox.rollback.usecase.CreateRollbackUseCase
import by.raldatro.corelib.cashbox.sale.query.SaleQuery
import by.raldatro.corelib.cashbox.sale.usecase.SaleUseCase
import by.raldatro.corelib.cashbox.token.TokenRepository
import by.raldatro.corelib.domain.executor.Executors
import by.raldatro.corelib.domain.usecase.SingleUseCase
import com.google.gson.Gson
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import java.math.BigDecimal
import java.util.Date
import javax.inject.Inject

/**
 * Фискальные команды внешнего API: регистрация документа на токене и его печать.
 */
class CommandUseCase @Inject constructor(
    private val openShiftUseCase: OpenShiftUseCase,
    private val saleUseCase: SaleUseCase,
    private val printSalesChequeUseCase: PrintSalesChequeUseCase,
    private val closeShiftUseCase: CloseShiftUseCase,
    private val printBalanceChangeUseCase: PrintBalanceChangeUseCase,
    private val printZReportUseCase: PrintZReportUseCase,
    private val createDepositUseCase: CreateDepositUseCase,
    private val createWithdrawUseCase: CreateWithdrawUseCase,
    private val createMoneyBackUseCase: CreateMoneyBackUseCase,
    private val createRollbackUseCase: CreateRollbackUseCase,
    private val createXReportUseCase: CreateXReportUseCase,
    private val printXReportUseCase: PrintXReportUseCase,
    private val printChequeByIdUseCase: PrintChequeByIdUseCase,
    private val registerCancellationUseCase: RegisterCancellationUseCase,
    private val currencyManager: CurrencyManager,
    private val prefsRepository: PrefsRepository,
    private val tokenRepository: TokenRepository,
    executors: Executors
) : SingleUseCase<Any, CommandQuery>(executors) {

    class ChequeNotFoundException : RuntimeException()

    // после окончания срока действия ТСОК доступно только закрытие смены
    class TokenExpiredException : RuntimeException()

    override fun buildUseCase(params: CommandQuery?): Single<out Any> {
        /**
         * The query is required: a null one throws IllegalStateException here.
         */
        val query = checkNotNull(params)
        return tokenRepository.getInformation().flatMap { information ->
            if (query.command != Command.CLOSE_SHIFT && information.expirationDate.before(Date())) {
                // Compared against the device clock when token information arrives. Only
                // CLOSE_SHIFT passes an expired token, so an expiration date of yesterday fails
                // OPEN_SHIFT here while CLOSE_SHIFT proceeds.
                throw TokenExpiredException()
            }
            // This calls the private overload taking a command and JSON, not the use case's public
            // execute.
            execute(query.command, query.inputJson)
        }
    }

    /**
     * The when covers the enum with no else, so a new Command constant fails compilation until it
     * gets a branch here.
     */
    private fun execute(command: Command, json: String): Single<out Any> = when (command) {
        // The input type is inferred from openShift's parameter, so the JSON is parsed as
        // OpenShiftInputData.
        Command.OPEN_SHIFT -> openShift(input(json))
        Command.CLOSE_SHIFT -> closeShift(input(json))
        Command.REGISTER_SALE -> input<RegisterSaleInputData>(json).run {
            // Absent optional fields get defaults: overage and discount become zero, and
            // corrections becomes an empty list.
            saleUseCase.execute(SaleQuery(paymentMethods, items, overage ?: BigDecimal.ZERO, currency,
                discount ?: BigDecimal.ZERO, corrections ?: emptyList(), cashierId, exPaymentMethods, preDocId), false)
                .thenPrint { printSalesChequeUseCase.execute(PrintSaleQuery(it, false, PrintType.POS, header, footer), false) }
        }
        Command.REGISTER_DEPOSIT -> input<RegisterDepositInputData>(json).run {
            createDepositUseCase.execute(DepositQuery(amount, cashierId), false).thenPrintBalanceChange(printInfo, header, footer)
        }
        Command.REGISTER_WITHDRAW -> input<RegisterWithdrawInputData>(json).run {
            createWithdrawUseCase.execute(WithdrawQuery(amount, false, cashierId), false)
                .thenPrintBalanceChange(printInfo, header, footer)
        }
        Command.REGISTER_MONEYBACK -> input<RegisterMoneybackInputData>(json).run {
            // Deposit, withdraw, moneyback and rollback all print through
            // PrintBalanceChangeUseCase with the caller's printInfo, header and footer, and each
            // returns the registered cheque.
            createMoneyBackUseCase.execute(MoneyBackQuery(paymentMethods, info, currency, rrn, cashierId, exPaymentMethods), false)
                .thenPrintBalanceChange(printInfo, header, footer)
        }
        Command.REGISTER_ROLLBACK -> input<RegisterRollbackInputData>(json).run {
            createRollbackUseCase.execute(RollbackQuery(chequeId, cashierId), false).thenPrintBalanceChange(printInfo, header, footer)
        }
        Command.REGISTER_CANCEL -> input<CancellationInputData>(json).run {
            // Cancellation registers as a Completable, so there is no document to print. The
            // command answers SimpleResult(true) after it completes.
            registerCancellationUseCase.execute(CancellationQuery(amount, correctionsCount, correctionsSum), false)
                .andThen(Single.just(SimpleResult(true)))
        }
        Command.X_REPORT -> input<XReportInputData>(json).run {
            // The report covers every enabled currency. When print is false no printing runs, and
            // the report is still the command's result.
            createXReportUseCase.execute(currencyManager.enabledCurrencies, false).thenPrint {
                if (print) printXReportUseCase.execute(PrintXReportQuery(it, false, PrintType.POS, header, footer), false)
                else Single.just("")
            }
        }
        Command.PRINT_COPY -> input<PrintCopyInputData>(json).run {
            // Prints an already registered cheque by id with the second query argument set to
            // true, where every other print here passes false. The command answers
            // SimpleResult(true), not the print output.
            printChequeByIdUseCase.execute(PrintChequeByIdQuery(chequeId, true, PrintType.POS, header, footer), false)
                .map { SimpleResult(true) }
        }
    }

    /**
     * Returns the open-shift result only after its deposit cheques have printed, so a print
     * failure fails the command even though open-shift has already succeeded.
     */
    private fun openShift(input: OpenShiftInputData): Single<Any> {
        // Rates given in the input are used as they are. Otherwise each enabled currency's rate is
        // fetched from the token one after another, in order, and collected into a list.
        val rates = input.currencies?.let { Single.just(it) }
            ?: Observable.fromIterable(currencyManager.enabledCurrencies)
                .concatMapSingle { tokenRepository.getCurrencyRate(it) }
                .toList()
        return rates.flatMap { currencies ->
            val cashier = input.cashier ?: prefsRepository.getOpenedShiftParams().cashier
            // A cashier missing from the input falls back to the cashier of the stored
            // opened-shift parameters.
            openShiftUseCase.execute(OpenShiftQuery(cashier, currencies, input.deposits), false)
        }.flatMap { result ->
            printAll(result.deposits, input.header, input.footer).andThen(Single.just<Any>(result))
        }
    }

    /**
     * Withdrawal cheques print first, then the Z report if the result has one. Only after printing
     * is the result inspected, so a shift that closed with an error still gets its documents
     * printed.
     */
    private fun closeShift(input: CloseShiftInputData): Single<Any> =
        closeShiftUseCase.execute(CloseShiftQuery(currencyManager.enabledCurrencies, input.cashierId), false)
            .flatMap { result ->
                val zReport = result.zReport
                printAll(result.withdrawals, input.header, input.footer)
                    .andThen(
                        if (zReport != null) {
                            printZReportUseCase.execute(PrintZReportQuery(zReport, false, PrintType.POS, input.header, input.footer), false)
                                .ignoreElement()
                        } else {
                            Completable.complete()
                        }
                    )
                    .andThen(Single.fromCallable<Any> {
                        // An error carried in the result fails the command after printing. Without
                        // an error, a missing Z report throws IllegalStateException.
                        result.error?.let { throw it }
                        checkNotNull(zReport)
                    })
            }

    /**
     * Prints cheques strictly one after another in list order. The first failure stops the rest,
     * and an empty list completes at once. printInfo is null for these cheques.
     */
    private fun printAll(cheques: List<Cheque>, header: List<PrintLine>?, footer: List<PrintLine>?) =
        Observable.fromIterable(cheques)
            .concatMapSingle { printBalanceChange(it, null, header, footer) }
            .ignoreElements()

    /**
     * Every balance-change print in this class uses POS with the second query argument false. The
     * Single carries the print output string.
     */
    private fun printBalanceChange(cheque: Cheque, printInfo: List<PrintLine>?, header: List<PrintLine>?,
                                   footer: List<PrintLine>?): Single<out String> =
        printBalanceChangeUseCase.execute(
            PrintBalanceChangeQuery(cheque, false, PrintType.POS, printInfo = printInfo, header = header, footer = footer), false)

    /**
     * Restricted to cheque results, so only use cases returning a Cheque subtype can print as a
     * balance change.
     */
    private fun <T : Cheque> Single<out T>.thenPrintBalanceChange(printInfo: List<PrintLine>?, header: List<PrintLine>?,
                                                                  footer: List<PrintLine>?): Single<Any> =
        thenPrint { printBalanceChange(it, printInfo, header, footer) }

    // документ печатается после регистрации, результатом команды остается сам документ
    private fun <T : Any> Single<out T>.thenPrint(print: (T) -> Single<out String>): Single<Any> =
        flatMap { document -> print(document).map<Any> { document } }

    /**
     * A new Gson parses each input. A JSON null literal makes fromJson return null, which
     * checkNotNull turns into IllegalStateException.
     */
    private inline fun <reified T> input(json: String): T = checkNotNull(Gson().fromJson(json, T::class.java))
}
