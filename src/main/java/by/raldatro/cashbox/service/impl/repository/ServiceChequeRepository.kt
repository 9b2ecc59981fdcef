/*
 * Adapts the blocking Database calls to the RxJava types that ChequeRepository requires. Each
 * method wraps one unit of work in fromCallable or fromAction. No query or write runs until
 * something subscribes, and each new subscription runs it again. Writes turn domain objects into
 * entities with the imported extension functions before passing them to Database. Reads turn the
 * returned rows back into domain objects inside the same callable, so an exception from the
 * database or from a conversion reaches the subscriber as onError instead of being thrown to the
 * caller. The thread is chosen by whoever subscribes.
 */
package by.raldatro.cashbox.service.impl.repository

import by.raldatro.cashbox.service.impl.database.Database
import by.raldatro.cashbox.service.impl.database.entity.SaleAndItems
import by.raldatro.cashbox.service.impl.database.toDeposit
import by.raldatro.cashbox.service.impl.database.toDepositEntity
import by.raldatro.cashbox.service.impl.database.toMoneyBack
import by.raldatro.cashbox.service.impl.database.toMoneyBackEntity
import by.raldatro.cashbox.service.impl.database.toPay
import by.raldatro.cashbox.service.impl.database.toPayEntity
import by.raldatro.cashbox.service.impl.database.toPayRollback
import by.raldatro.cashbox.service.impl.database.toPayRollbackEntity
import by.raldatro.cashbox.service.impl.database.toReportCounterEntity
import by.raldatro.cashbox.service.impl.database.toRollback
import by.raldatro.cashbox.service.impl.database.toRollbackEntity
import by.raldatro.cashbox.service.impl.database.toSale
import by.raldatro.cashbox.service.impl.database.toSaleEntity
import by.raldatro.cashbox.service.impl.database.toSaleItem
import by.raldatro.cashbox.service.impl.database.toWithdraw
import by.raldatro.cashbox.service.impl.database.toWithdrawEntity
import by.raldatro.cashbox.service.impl.database.toZReport
import by.raldatro.cashbox.service.impl.database.toZReportEntity
import by.raldatro.cashbox.service.impl.database.getItemEntities
import by.raldatro.cashbox.service.impl.database.getItemEntity
import by.raldatro.corelib.cashbox.cheque.ChequeRepository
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
import javax.inject.Inject

/**
 * Keeps no state of its own; the injected database is its only dependency and is shared by every
 * method.
 */
class ServiceChequeRepository @Inject constructor(
    private val database: Database
) : ChequeRepository {

    /**
     * Emits the cheque list once and then completes; in RxJava 2 a callable may not return null,
     * so a null result is delivered as an error.
     */
    override fun getChecksByShiftId(shiftId: String): Observable<List<ChequeEntity>> {
        return Observable.fromCallable {
            database.getChecksByShiftId(shiftId)
        }
    }

    override fun getChecksByIds(ids: List<String>): Single<List<ChequeEntity>> {
        return Single.fromCallable {
            database.getChecksByIds(ids)
        }
    }

    override fun insertDeposit(deposit: Deposit): Completable {
        return Completable.fromAction { database.insertDeposit(deposit.toDepositEntity()) }
    }

    override fun insertWithdraw(withdraw: Withdraw): Completable {
        return Completable.fromAction { database.insertWithdraw(withdraw.toWithdrawEntity()) }
    }

    override fun insertSale(sale: Sale): Completable {
        // The sale entity and its item entities come from the same Sale and go to the database in
        // a single call.
        return Completable.fromAction { database.insertSale(sale.toSaleEntity(), sale.getItemEntities()) }
    }

    override fun insertMoneyBack(moneyBack: MoneyBack): Completable {
        // Unlike insertSale, only one item entity is derived here.
        return Completable.fromAction { database.insertMoneyBack(moneyBack.toMoneyBackEntity(), moneyBack.getItemEntity()) }
    }

    override fun insertRollback(rollback: Rollback): Completable {
        return Completable.fromAction { database.insertRollbackAndMarkSaleCancelled(rollback.toRollbackEntity()) }
    }

    override fun insertZReport(zReport: ZReport): Completable {
        return Completable.fromAction {
            // Every counter is given zReport.id as its owner key. For example, an X report with 4
            // counters yields 4 counter entities that all carry the same id. Because the list is
            // built inside fromAction, a failing conversion surfaces as onError.
            val counters = zReport.xReport.reportCounters.map { it.toReportCounterEntity(zReport.id) }
            database.insertZReport(zReport.toZReportEntity(), counters)
        }
    }

    override fun insertPay(pay: Pay): Completable {
        return Completable.fromAction { database.insertPay(pay.toPayEntity()) }
    }

    override fun insertPayRollback(payRollback: PayRollback): Completable {
        return Completable.fromAction { database.insertPayRollbackAndMarkSaleCancelled(payRollback.toPayRollbackEntity()) }
    }

    override fun insertMoneybackRollback(moneybackRollback: MoneybackRollback): Completable {
        TODO("Not yet implemented")
    }

    /**
     * The read and the increment happen in one database call, so each subscription increments the
     * counter again.
     */
    override fun getAndIncrementZReportPrintCounter(id: String): Single<Int> {
        return Single.fromCallable {
            database.getAndIncrementZReportPrintCounter(id)
        }
    }

    override fun getSale(id: String): Single<Sale> {
        return Single.fromCallable {
            database.getSale(id)
                .toSale()
        }
    }

    override fun getDeposit(id: String): Single<Deposit> {
        return Single.fromCallable {
            database.getDeposit(id)
                .toDeposit()
        }
    }

    override fun getWithdraw(id: String): Single<Withdraw> {
        return Single.fromCallable {
            database.getWithdraw(id)
                .toWithdraw()
        }
    }

    override fun getMoneyBack(id: String): Single<MoneyBack> {
        return Single.fromCallable {
            // The sale item is looked up with the money back's own id, not a sale id.
            database.getMoneyBack(id)
                .toMoneyBack(database.getSaleItem(id))
        }
    }

    override fun getMoneyBacks(shiftId: String): Single<List<MoneyBack>> {
        return Single.fromCallable {
            // Makes one query for the list and then one getSaleItem query per money back, so 5
            // money backs cost 6 database calls.
            database.getMoneyBacks(shiftId)
                .map {
                    it.toMoneyBack(database.getSaleItem(it.id))
                }
        }
    }

    override fun getZReport(id: String): Single<ZReport> {
        return Single.fromCallable {
            database.getZReport(id)
                .toZReport()
        }
    }

    override fun getRollback(id: String): Single<Rollback> {
        return Single.fromCallable {
            database.getRollback(id)
                .toRollback()
        }
    }

    override fun getPay(id: String): Single<Pay> {
        return Single.fromCallable {
            database.getPay(id)
                .toPay()
        }
    }

    override fun getPayRollback(id: String): Single<PayRollback> {
        return Single.fromCallable {
            database.getPayRollback(id)
                .toPayRollback()
        }
    }

    override fun getMoneybackRollback(id: String): Single<MoneybackRollback> {
        TODO("Not yet implemented")
    }

    /**
     * Both ids are passed through unchanged, and each returned row is mapped to a Sale.Item.
     */
    override fun getSaleItemsById(shiftId: String, id: Long): Single<List<Sale.Item>> {
        return Single.fromCallable {
            database.getSaleItemsById(shiftId, id)
                .map { it.toSaleItem() }
        }
    }

    override fun clear(): Completable {
        return Completable.fromAction {
            // The clear runs only on subscription; calling clear() without subscribing erases
            // nothing.
            database.clear()
        }
    }

    override fun getLatestSaleId(): Single<String> {
        return Single.fromCallable {
            // A null from the database makes the Single fail instead of emitting.
            database.getLatestSaleId()
        }
    }

    override fun getNotCancelledSales(shiftId: String): Single<List<Sale>> {
        return Single.fromCallable {
            // Each SaleAndItems row carries its items into the toSale conversion.
            database.getNotCancelledSales(shiftId)
                .map(SaleAndItems::toSale)
        }
    }
}
