/*
 * Exposes the repository's cashier list stream as a use case. It takes no parameters and leaves
 * scheduling to the base class executors.
 */
package by.raldatro.cashbox.domain.cashier.usecase

import by.raldatro.cashbox.domain.cashier.CashierRepository
import by.raldatro.corelib.cashbox.pojo.Cashier
import by.raldatro.corelib.domain.executor.Executors
import by.raldatro.corelib.domain.usecase.ObservableUseCase

import io.reactivex.Observable

import javax.inject.Inject

/**
 * Fetch list of cashiers.
 */
class GetCashierListUseCase @Inject constructor(
    private val cashierRepository: CashierRepository,
    executors: Executors
) : ObservableUseCase<List<Cashier>, Void>(executors) {

    override fun buildUseCase(params: Void?): Observable<List<Cashier>> {
        // The parameter is ignored, and each list the repository emits passes through unchanged.
        return cashierRepository.getCashiers()
    }

}
