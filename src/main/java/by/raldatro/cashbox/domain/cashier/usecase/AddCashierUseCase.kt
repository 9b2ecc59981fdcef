/*
 * Adds a cashier by name through the repository, with scheduling handled by the executors given to
 * the base use case.
 */
package by.raldatro.cashbox.domain.cashier.usecase

import by.raldatro.cashbox.domain.cashier.CashierRepository
import by.raldatro.corelib.domain.executor.Executors
import by.raldatro.corelib.domain.usecase.CompletableUseCase

import io.reactivex.Completable

import javax.inject.Inject

/**
 * Adds new cashier.
 */
class AddCashierUseCase @Inject constructor(
    private val cashierRepository: CashierRepository,
    executors: Executors
) : CompletableUseCase<String>(executors) {

    override fun buildUseCase(params: String?): Completable {
        // A null name throws IllegalStateException, and the id falls back to the repository's
        // random UUID default.
        return cashierRepository.addCashier(checkNotNull(params))
    }

}
