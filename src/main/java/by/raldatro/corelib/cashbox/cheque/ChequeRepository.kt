/*
 * Storage contract for cheques: reads by shift or by id, one insert per document kind, a Z-report
 * print counter and a full clear. Inserts return Completable so they fit into a chain. For
 * example, registerAndSave takes insertMoneyBack or insertRollback as its save step and runs it
 * after registration.
 */
package by.raldatro.corelib.cashbox.cheque

import by.raldatro.corelib.cashbox.pojo.cheque.ChequeEntity
import by.raldatro.corelib.cashbox.pojo.deposit.Deposit
import by.raldatro.corelib.cashbox.pojo.moneyback.MoneyBack
import by.raldatro.corelib.cashbox.pojo.pay.Pay
import by.raldatro.corelib.cashbox.pojo.report.ZReport
import by.raldatro.corelib.cashbox.pojo.rollback.MoneybackRollback
import by.raldatro.corelib.cashbox.pojo.rollback.PayRollback
import by.raldatro.corelib.cashbox.pojo.rollback.Rollback
import by.raldatro.corelib.cashbox.pojo.sale.Sale
import by.raldatro.corelib.cashbox.pojo.withdraw.Withdraw
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

interface ChequeRepository {
    /**
     * This is the only read that returns an Observable instead of a Single, so it may emit more
     * than one list.
     */
    fun getChecksByShiftId(shiftId: String): Observable<List<ChequeEntity>>
    fun getChecksByIds(ids: List<String>): Single<List<ChequeEntity>>

    fun insertDeposit(deposit: Deposit): Completable
    fun insertWithdraw(withdraw: Withdraw): Completable
    fun insertSale(sale: Sale): Completable
    fun insertMoneyBack(moneyBack: MoneyBack): Completable
    fun insertRollback(rollback: Rollback): Completable
    fun insertZReport(zReport: ZReport): Completable
    fun insertPay(pay: Pay): Completable
    fun insertPayRollback(payRollback: PayRollback): Completable
    fun insertMoneybackRollback(moneybackRollback: MoneybackRollback): Completable

    /**
     * Reading and incrementing the Z report's print counter are combined into one call, so callers
     * need no separate update step.
     */
    fun getAndIncrementZReportPrintCounter(id: String): Single<Int>

    fun getSale(id: String): Single<Sale>
    fun getDeposit(id: String): Single<Deposit>
    fun getWithdraw(id: String): Single<Withdraw>
    fun getMoneyBack(id: String): Single<MoneyBack>
    fun getMoneyBacks(shiftId: String): Single<List<MoneyBack>>
    fun getZReport(id: String): Single<ZReport>
    fun getRollback(id: String): Single<Rollback>
    fun getPay(id: String): Single<Pay>
    fun getPayRollback(id: String): Single<PayRollback>
    fun getMoneybackRollback(id: String): Single<MoneybackRollback>
    /**
     * Unlike the other getters, this one is keyed by a shift id plus a numeric id, not by a single
     * string id.
     */
    fun getSaleItemsById(shiftId: String, id: Long): Single<List<Sale.Item>>

    fun clear(): Completable
    /**
     * CreateRollbackUseCase compares this id with the cheque it is asked to annul and refuses any
     * sale that is not the latest one.
     */
    fun getLatestSaleId(): Single<String>
    fun getNotCancelledSales(shiftId: String): Single<List<Sale>>
}
