/*
 * Loads one cheque by id, dispatching on its numeric type code to the matching ChequeRepository
 * getter, and returns the result as a Single of Cheque.
 */
package by.raldatro.corelib.cashbox.history.usecase

import by.raldatro.corelib.cashbox.cheque.ChequeRepository
import by.raldatro.corelib.cashbox.history.query.ChequeQuery
import by.raldatro.corelib.cashbox.pojo.cheque.Cheque
import by.raldatro.corelib.cashbox.pojo.cheque.ChequeEntity
import by.raldatro.corelib.domain.executor.Executors
import by.raldatro.corelib.domain.usecase.SingleUseCase

import io.reactivex.Single

import javax.inject.Inject

class LoadChequeUseCase @Inject constructor(
        private val chequeRepository: ChequeRepository,
        executors: Executors
) : SingleUseCase<Cheque, ChequeQuery>(
        executors)
{
    /**
     * The out projection lets each branch return a Single of any Cheque subtype.
     */
    override fun buildUseCase(params: ChequeQuery?): Single<out Cheque> {
        // A null query throws IllegalStateException before any repository call.
        with(checkNotNull(params)) {
            // Any type code outside the eight listed ChequeEntity constants throws
            // IllegalArgumentException from buildUseCase itself rather than producing an error
            // Single.
            return when(type) {
                ChequeEntity.TYPE_DEPOSIT -> chequeRepository.getDeposit(id)
                ChequeEntity.TYPE_WITHDRAW -> chequeRepository.getWithdraw(id)
                ChequeEntity.TYPE_SALE -> chequeRepository.getSale(id)
                ChequeEntity.TYPE_MONEY_BACK -> chequeRepository.getMoneyBack(id)
                ChequeEntity.TYPE_ROLLBACK -> chequeRepository.getRollback(id)
                ChequeEntity.TYPE_PAY -> chequeRepository.getPay(id)
                ChequeEntity.TYPE_PAY_ROLLBACK -> chequeRepository.getPayRollback(id)
                ChequeEntity.TYPE_MONEYBACK_ROLLBACK -> chequeRepository.getMoneybackRollback(id)
                else -> throw IllegalArgumentException("Unknown cheque type")
            }
        }
    }
}
