package by.raldatro.corelib.cashbox

import by.raldatro.corelib.cashbox.cheque.ChequeRepository
import by.raldatro.corelib.cashbox.pojo.Cashier
import by.raldatro.corelib.cashbox.pojo.cheque.Cheque
import by.raldatro.corelib.cashbox.pojo.currency.Amount
import by.raldatro.corelib.cashbox.pojo.currency.Currency
import by.raldatro.corelib.cashbox.pojo.rollback.Rollback
import by.raldatro.corelib.cashbox.pojo.sale.Sale
import by.raldatro.corelib.cashbox.pojo.token.CashboxCredentials
import by.raldatro.corelib.cashbox.pojo.token.Information
import by.raldatro.corelib.cashbox.pojo.token.Shift
import by.raldatro.corelib.cashbox.pojo.token.TokenRegistrationInfo
import by.raldatro.corelib.cashbox.pojo.withdraw.Withdraw
import by.raldatro.corelib.cashbox.prefs.PrefsRepository
import by.raldatro.corelib.cashbox.token.TokenRepository
import io.reactivex.Completable
import io.reactivex.Single
import java.lang.reflect.Proxy
import java.math.BigDecimal
import java.util.Date

// Test doubles: each implements only what the use cases call, the rest is TODO()
inline fun <reified T> todo(): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ -> TODO(method.name) } as T

/**
 * Shared registration data, used by FakeToken and by every header that sale() builds.
 */
val information = Information("ООО Тест", "190000000", "DEV1", "SN1", "", "", "REG1", "Минск", "", "OP1", "", Date(),
    ByteArray(0), 4, 8)

/**
 * cashInBox becomes the income balance and is empty by default, so any withdraw from the default
 * token finds no cash.
 */
class FakeToken(private val cashInBox: List<Amount> = emptyList()) : TokenRepository by todo() {
    override fun getIncomeBalance(): Single<List<Amount>> = Single.just(cashInBox)
    override fun getInformation(): Single<Information> = Single.just(information)
    override fun getCredentials() = Single.just(CashboxCredentials("OP1", "190000000", "DEV1", "ул. Тестовая", "Магазин"))
    // Always returns 7, so every cheque registered through this fake gets the id "ID-7".
    override fun getNextCheckNumber(): Single<Long> = Single.just(7L)
    override fun registerCheque(cheque: Cheque): Single<String> = Single.just("ID-${cheque.header.number}")
    override fun notifyTokenUpdated(): Completable = Completable.complete()
    override fun requestSyncDocuments(): Completable = Completable.complete()
}

class FakePrefs : PrefsRepository by todo() {
    /**
     * Holds one sum per currency; a second save for the same currency replaces the first.
     */
    val withdrawalsBeforeClosing = mutableMapOf<Currency, BigDecimal>()
    override fun getOpenedShiftParams() = Shift.Params("shift1", Cashier("1", "Иванов И."), "SN1")
    /**
     * fromAction defers the write until subscription, so nothing is recorded unless the use case
     * subscribes to the returned Completable.
     */
    override fun saveWithdrawBeforeShiftClosing(currency: Currency, sum: BigDecimal) =
        Completable.fromAction { withdrawalsBeforeClosing[currency] = sum }
}

class FakeCheques(private val sales: List<Sale> = emptyList()) : ChequeRepository by todo() {
    val inserted = mutableListOf<Cheque>()
    /**
     * As in FakePrefs, a document is recorded only when the returned Completable is subscribed.
     */
    override fun insertWithdraw(withdraw: Withdraw) = Completable.fromAction { inserted += withdraw }
    override fun insertRollback(rollback: Rollback) = Completable.fromAction { inserted += rollback }
    /**
     * first throws NoSuchElementException when no sale has the given id.
     */
    override fun getSale(id: String): Single<Sale> = Single.just(sales.first { it.id == id })
    /**
     * The latest sale is the last one in the list; an empty list throws, and a sale without an id
     * fails at !!.
     */
    override fun getLatestSaleId(): Single<String> = Single.just(sales.last().id!!)
}

/**
 * The cash amount fills the sub-total and the first and third totals, with zero elsewhere; for
 * example, sale("S2", 6, 4.50) gives Totals(4.50, 0, 4.50, 0).
 */
fun sale(id: String, number: Long, cash: BigDecimal, canceled: Boolean = false) = Sale(
    Cheque.Header("shift1", "Иванов И.", TokenRegistrationInfo(information), number, Date(), Currency.BYN),
    emptyList(), Sale.SubTotals(cash, BigDecimal.ZERO), Sale.Totals(cash, BigDecimal.ZERO, cash, BigDecimal.ZERO),
    canceled, id = id
)
