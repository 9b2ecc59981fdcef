package by.raldatro.cashbox.domain.cashier

import by.raldatro.corelib.cashbox.pojo.Cashier

import io.reactivex.Completable
import io.reactivex.Observable

import java.util.UUID

/**
 * Cashier storage. When no id is given, addCashier generates a random UUID string, so each such
 * call adds a cashier with a distinct id.
 */
interface CashierRepository {

    /**
     * Add cashier.
     *
     * @param id - cashier id.
     * @param name - cashier name.
     * @return - Completable.
     */
    fun addCashier(name: String, id: String = UUID.randomUUID().toString()): Completable

    /**
     * Remove cashier.
     *
     * @param cashierId - cashier id.
     * @return - Completable.
     */
    fun removeCashier(cashierId: String): Completable

    /**
     * Fetch list of cashiers.
     *
     * @return - Observable of list of cashiers.
     */
    fun getCashiers(): Observable<List<Cashier>>

    /**
     * Remove all cashiers.
     */
    fun removeAll(): Completable

}
