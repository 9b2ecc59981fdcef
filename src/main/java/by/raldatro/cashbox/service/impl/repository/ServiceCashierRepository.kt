/*
 * Fulfils the CashierRepository contract without storing anything: each mutating call completes at
 * once, and the cashier list is always empty.
 */
package by.raldatro.cashbox.service.impl.repository

import by.raldatro.cashbox.domain.cashier.CashierRepository
import by.raldatro.corelib.cashbox.pojo.Cashier

import io.reactivex.Completable
import io.reactivex.Observable

import javax.inject.Inject

class ServiceCashierRepository @Inject constructor(): CashierRepository {
    override fun addCashier(name: String, id: String): Completable {
        return Completable.complete()
    }

    override fun removeCashier(cashierId: String): Completable {
        return Completable.complete()
    }

    /**
     * Emits a single empty list, then completes, so subscribers never see later changes.
     */
    override fun getCashiers(): Observable<List<Cashier>> {
        return Observable.fromArray(emptyList())
    }

    override fun removeAll(): Completable {
        return Completable.complete()
    }
}
