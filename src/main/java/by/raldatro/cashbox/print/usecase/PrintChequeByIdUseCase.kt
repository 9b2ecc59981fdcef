package by.raldatro.cashbox.print.usecase

import by.raldatro.cashbox.externalapi.usecase.CommandUseCase
import by.raldatro.cashbox.print.query.PrintBalanceChangeQuery
import by.raldatro.cashbox.print.query.PrintChequeByIdQuery
import by.raldatro.cashbox.print.query.PrintSaleQuery
import by.raldatro.cashbox.print.query.PrintZReportQuery
import by.raldatro.corelib.cashbox.cheque.ChequeRepository
import by.raldatro.corelib.domain.executor.Executors
import by.raldatro.corelib.domain.usecase.SingleUseCase
import io.reactivex.Single
import javax.inject.Inject

class PrintChequeByIdUseCase
@Inject
constructor(
        private val chequeRepository: ChequeRepository,
        private val printSalesChequeUseCase: PrintSalesChequeUseCase,
        private val printBalanceChangeUseCase: PrintBalanceChangeUseCase,
        private val printZReportUseCase: PrintZReportUseCase,
        executors: Executors
) : SingleUseCase<String, PrintChequeByIdQuery>(executors) {

    override fun buildUseCase(params: PrintChequeByIdQuery?): Single<out String> {
        return checkNotNull(params).let { query ->
            chequeRepository
                    .getChecksByIds(listOf(query.chequeId))
                    .map { it.firstOrNull()?.chequeType ?: throw CommandUseCase.ChequeNotFoundException() }
                    .flatMap { chequeType ->
                        when (chequeType) {
                            // sale
                            3 ->
                                chequeRepository
                                        .getSale(query.chequeId)
                                        .flatMap {
                                            printSalesChequeUseCase.execute(PrintSaleQuery(it, query.isCopy, query.type, query.header, query.footer), false)
                                        }
                            // balance changes: deposit, withdraw, money back, rollback
                            1,
                            2,
                            4,
                            6 ->
                                when (chequeType) {
                                    1 -> chequeRepository.getDeposit(query.chequeId)
                                    2 -> chequeRepository.getWithdraw(query.chequeId)
                                    4 -> chequeRepository.getMoneyBack(query.chequeId)
                                    6 -> chequeRepository.getRollback(query.chequeId)
                                    else -> throw IllegalArgumentException()
                                }.flatMap {
                                    printBalanceChangeUseCase.execute(PrintBalanceChangeQuery(it, query.isCopy, query.type, header = query.header, footer = query.footer), false)
                                }
                            // Z report
                            5 -> chequeRepository
                                    .getZReport(query.chequeId)
                                    .flatMap { printZReportUseCase.execute(PrintZReportQuery(it, query.isCopy, query.type, query.header, query.footer), false) }
                            else -> throw IllegalArgumentException()
                        }
                    }
        }
    }
}
