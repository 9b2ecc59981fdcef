/*
 * Looks up a cheque by its id, reads its stored type, loads the matching record and passes it to
 * the print use case for that type, emitting that use case's string result. Data flows as one
 * Single chain: the id list query yields a type, then a flatMap picks the repository getter and
 * the print use case. Sales, the four balance-change types and Z reports each have their own
 * branch. Every branch copies the query's copy flag, type, header and footer into a type-specific
 * print query.
 */
package by.raldatro.cashbox.print.usecase

import by.raldatro.cashbox.externalapi.usecase.CommandUseCase
import by.raldatro.cashbox.print.query.PrintBalanceChangeQuery
import by.raldatro.cashbox.print.query.PrintChequeByIdQuery
import by.raldatro.cashbox.print.query.PrintSaleQuery
import by.raldatro.cashbox.print.query.PrintZReportQuery
import by.raldatro.corelib.cashbox.cheque.ChequeRepository
import by.raldatro.corelib.cashbox.pojo.cheque.ChequeEntity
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
        // A null query fails at once with IllegalStateException from checkNotNull. Only the first
        // cheque returned is used: an empty result or a null type becomes ChequeNotFoundException.
        // An unlisted type throws IllegalArgumentException inside flatMap, so the Single ends in
        // error.
        return checkNotNull(params).let { query ->
            chequeRepository
                    .getChecksByIds(listOf(query.chequeId))
                    .map { it.firstOrNull()?.chequeType ?: throw CommandUseCase.ChequeNotFoundException() }
                    .flatMap { chequeType ->
                        when (chequeType) {
                            // sale
                            ChequeEntity.TYPE_SALE ->
                                chequeRepository
                                        .getSale(query.chequeId)
                                        .flatMap {
                                            // The loaded sale is wrapped with the query's flags,
                                            // header and footer, and the nested print use case
                                            // runs with false as its second argument.
                                            printSalesChequeUseCase.execute(PrintSaleQuery(it, query.isCopy, query.type, query.header, query.footer), false)
                                        }
                            // balance changes: deposit, withdraw, money back, rollback
                            ChequeEntity.TYPE_DEPOSIT,
                            ChequeEntity.TYPE_WITHDRAW,
                            ChequeEntity.TYPE_MONEY_BACK,
                            ChequeEntity.TYPE_ROLLBACK ->
                                when (chequeType) {
                                    // The inner when runs only for the four outer types and picks
                                    // the getter for that type, so its else branch never runs; all
                                    // four records then share one print use case.
                                    ChequeEntity.TYPE_DEPOSIT -> chequeRepository.getDeposit(query.chequeId)
                                    ChequeEntity.TYPE_WITHDRAW -> chequeRepository.getWithdraw(query.chequeId)
                                    ChequeEntity.TYPE_MONEY_BACK -> chequeRepository.getMoneyBack(query.chequeId)
                                    ChequeEntity.TYPE_ROLLBACK -> chequeRepository.getRollback(query.chequeId)
                                    else -> throw IllegalArgumentException()
                                }.flatMap {
                                    // Header and footer are passed as named arguments, while the
                                    // copy flag and type are passed by position.
                                    printBalanceChangeUseCase.execute(PrintBalanceChangeQuery(it, query.isCopy, query.type, header = query.header, footer = query.footer), false)
                                }
                            // Z report
                            ChequeEntity.TYPE_Z_REPORT -> chequeRepository
                                    .getZReport(query.chequeId)
                                    .flatMap { printZReportUseCase.execute(PrintZReportQuery(it, query.isCopy, query.type, query.header, query.footer), false) }
                            else -> throw IllegalArgumentException()
                        }
                    }
        }
    }
}
