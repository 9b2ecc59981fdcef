package by.raldatro.corelib.cashbox.history.usecase

import by.raldatro.corelib.cashbox.cheque.ChequeRepository
import by.raldatro.corelib.cashbox.history.query.ChequeQuery
import by.raldatro.corelib.cashbox.pojo.cheque.Cheque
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
    override fun buildUseCase(params: ChequeQuery?): Single<out Cheque> {
        with(checkNotNull(params)) {
            return when(type) {
                1 -> chequeRepository.getDeposit(id)
                2 -> chequeRepository.getWithdraw(id)
                3 -> chequeRepository.getSale(id)
                4 -> chequeRepository.getMoneyBack(id)
                6 -> chequeRepository.getRollback(id)
                7 -> chequeRepository.getPay(id)
                8 -> chequeRepository.getPayRollback(id)
                9 -> chequeRepository.getMoneybackRollback(id)
                else -> throw IllegalArgumentException("Unknown cheque type")
            }
        }
    }
}
