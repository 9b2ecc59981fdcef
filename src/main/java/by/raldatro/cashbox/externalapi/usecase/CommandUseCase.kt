package by.raldatro.cashbox.externalapi.usecase

import by.raldatro.cashbox.domain.shift.usecase.CloseShiftUseCase
import by.raldatro.cashbox.domain.shift.usecase.OpenShiftUseCase
import by.raldatro.cashbox.externalapi.query.CommandQuery
import by.raldatro.cashbox.print.usecase.PrintBalanceChangeUseCase
import by.raldatro.cashbox.print.usecase.PrintChequeByIdUseCase
import by.raldatro.cashbox.print.usecase.PrintSalesChequeUseCase
import by.raldatro.cashbox.print.usecase.PrintXReportUseCase
import by.raldatro.cashbox.print.usecase.PrintZReportUseCase
import by.raldatro.corelib.cashbox.changebalance.usecase.CreateDepositUseCase
import by.raldatro.corelib.cashbox.changebalance.usecase.CreateWithdrawUseCase
import by.raldatro.corelib.cashbox.cheque.usecase.RegisterCancellationUseCase
import by.raldatro.corelib.cashbox.currency.CurrencyManager
import by.raldatro.corelib.cashbox.moneyback.usecase.CreateMoneyBackUseCase
import by.raldatro.corelib.cashbox.prefs.PrefsRepository
import by.raldatro.corelib.cashbox.report.usecase.CreateXReportUseCase
import by.raldatro.corelib.cashbox.rollback.usecase.CreateRollbackUseCase
import by.raldatro.corelib.cashbox.sale.usecase.SaleUseCase
import by.raldatro.corelib.cashbox.token.TokenRepository
import by.raldatro.corelib.domain.executor.Executors
import by.raldatro.corelib.domain.usecase.SingleUseCase

import io.reactivex.Single

import javax.inject.Inject

/**
 * Документные команды HTTP API (открытие/закрытие смены, продажа, внесение, изъятие, возврат,
 * аннулирование, отмена, X-отчет, копия документа)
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

    override fun buildUseCase(params: CommandQuery?): Single<Any> =
        throw UnsupportedOperationException(checkNotNull(params).command.name)

    class ChequeNotFoundException : RuntimeException()

    class TokenExpiredException : RuntimeException()
}
