/*
 * Round-trips every document kind through ServiceChequeRepository on a fresh SQLite file in a
 * JUnit temp dir. Each document is inserted, read back and compared as Gson JSON, so a match means
 * every serialized field survived storage. Order matters: the rollback and the pay rollback are
 * inserted only after the first reads. This shows that they turn on the canceled flag of the sale
 * and the pay they name by number. The last block checks that the shift's list is ordered newest
 * first and how a sale's sums land in a ChequeEntity.
 */
package by.raldatro.cashbox.service.impl.repository

import by.raldatro.cashbox.service.impl.database.Database
import by.raldatro.cashbox.service.utils.JdbcSingleConnectionSource
import by.raldatro.corelib.cashbox.pojo.cheque.Cheque
import by.raldatro.corelib.cashbox.pojo.cheque.ChequeEntity
import by.raldatro.corelib.cashbox.pojo.currency.Currency
import by.raldatro.corelib.cashbox.pojo.deposit.Deposit
import by.raldatro.corelib.cashbox.pojo.moneyback.MoneyBack
import by.raldatro.corelib.cashbox.pojo.pay.Pay
import by.raldatro.corelib.cashbox.pojo.report.ReportCounter
import by.raldatro.corelib.cashbox.pojo.report.XReport
import by.raldatro.corelib.cashbox.pojo.report.ZReport
import by.raldatro.corelib.cashbox.pojo.rollback.PayRollback
import by.raldatro.corelib.cashbox.pojo.rollback.Rollback
import by.raldatro.corelib.cashbox.pojo.sale.Sale
import by.raldatro.corelib.cashbox.pojo.token.TokenRegistrationInfo
import by.raldatro.corelib.cashbox.pojo.withdraw.Withdraw
import com.google.gson.Gson
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.math.BigDecimal
import java.nio.file.Path
import java.util.Date

class ServiceChequeRepositoryTest {

    @TempDir
    lateinit var dir: Path

    private val gson = Gson()
    private val tokenInfo = TokenRegistrationInfo("ООО Тест", "190000001", "REG-1", "Минск, ул. Тестовая 1")

    /**
     * The number sets both the cheque number and the date, one second apart from a fixed epoch
     * millis value; for example, number 3 gives 1_700_000_003_000, so a higher number always means
     * a newer document.
     */
    private fun header(number: Long) = Cheque.Header("shift-1", "Иванов", tokenInfo, number,
        Date(1_700_000_000_000 + number * 1000), Currency.BYN, """{"sellerName":"Магазин"}""")

    private fun amount(value: String) = BigDecimal(value)

    /**
     * Compares Gson JSON instead of using equals, so nested objects match field by field; a
     * BigDecimal keeps its scale in the JSON, so "2.000" must come back as "2.000" and not as "2".
     */
    private fun assertSame(expected: Any, actual: Any) = assertEquals(gson.toJson(expected), gson.toJson(actual))

    @Test
    fun `every document kind comes back from the database as it was stored`() {
        // Each run opens its own database file under the temp dir, so no stored rows carry over
        // between runs.
        val repository = ServiceChequeRepository(Database(JdbcSingleConnectionSource("jdbc:sqlite:$dir/service.db")))
        val item = Sale.ItemInfo(0, 7, "Хлеб", amount("2.000"), amount("1.55"))
        val sale = Sale(header(1), listOf(Sale.Item(item, amount("3.10"), amount("0.10"), amount("20"))),
            Sale.SubTotals(amount("3.10"), amount("0.10")),
            Sale.Totals(amount("3.00"), amount("1.00"), amount("1.50"), amount("0.50"), amount("0.20")), id = "sale")
        val deposit = Deposit(header(2), Deposit.Totals(amount("100.00")), "deposit")
        val withdraw = Withdraw(header(3), Withdraw.Totals(amount("40.00")), "withdraw")
        val moneyBack = MoneyBack(header(4), MoneyBack.Totals(amount("1.55"), amount("0.00"), amount("1.55")), item, id = "moneyBack")
        // The 1 is the parent number and matches the sale's header number 1; the rollback is built
        // now but stored only later.
        val rollback = Rollback(header(5), Rollback.Totals(amount("3.00"), amount("1.00"), amount("1.50"), amount("0.50")), 1, id = "rollback")
        val pay = Pay(header(6), Pay.Totals(amount("5.00")), id = "pay")
        // The 6 points at the pay, whose header number is 6.
        val payRollback = PayRollback(header(7), PayRollback.Totals(amount("5.00")), 6, "payRollback")
        val counter = ReportCounter(Currency.BYN, amount("60.00"), 1, amount("3.00"), amount("1.00"), amount("1.50"),
            1, amount("1.55"), 1, amount("100.00"), 1, amount("40.00"), 2, amount("0.30"), 1, amount("3.00"), 3,
            amount("0.40"), 1, amount("5.00"), 1, amount("5.00"), 1, amount("0.70"), amount("58.45"))
        val zReport = ZReport("zReport", "shift-1", Date(1_700_000_010_000), XReport(12345, 3, Date(1_699_999_000_000),
            listOf(counter), 5, 1, 5, 190000001, tokenInfo), 8, """{"sellerName":"Магазин"}""")

        // Rollbacks are held back here, so the first reads see the sale and the pay while they are
        // still active.
        repository.insertSale(sale).blockingAwait()
        repository.insertDeposit(deposit).blockingAwait()
        repository.insertWithdraw(withdraw).blockingAwait()
        repository.insertMoneyBack(moneyBack).blockingAwait()
        repository.insertPay(pay).blockingAwait()
        repository.insertZReport(zReport).blockingAwait()
        assertSame(sale, repository.getSale("sale").blockingGet())
        // Before annulment the sale counts as not cancelled for its shift.
        assertEquals(listOf("sale"), repository.getNotCancelledSales("shift-1").blockingGet().map { it.id })

        // annulling marks the sale and the pay cancelled
        repository.insertRollback(rollback).blockingAwait()
        repository.insertPayRollback(payRollback).blockingAwait()
        assertTrue(repository.getSale("sale").blockingGet().canceled)
        assertTrue(repository.getPay("pay").blockingGet().canceled)
        // Once the rollback is stored, the same query returns nothing.
        assertEquals(emptyList<Sale>(), repository.getNotCancelledSales("shift-1").blockingGet())

        assertSame(deposit, repository.getDeposit("deposit").blockingGet())
        assertSame(withdraw, repository.getWithdraw("withdraw").blockingGet())
        assertSame(moneyBack, repository.getMoneyBack("moneyBack").blockingGet())
        assertSame(listOf(moneyBack), repository.getMoneyBacks("shift-1").blockingGet())
        assertSame(rollback, repository.getRollback("rollback").blockingGet())
        assertSame(payRollback, repository.getPayRollback("payRollback").blockingGet())
        assertSame(zReport, repository.getZReport("zReport").blockingGet())
        // Items are found by shift and by the 7 passed as the second ItemInfo argument.
        assertSame(sale.items, repository.getSaleItemsById("shift-1", 7).blockingGet())
        // The first call returns 1 and the second returns 2, so each call both reports and
        // advances the stored counter.
        assertEquals(1, repository.getAndIncrementZReportPrintCounter("zReport").blockingGet())
        assertEquals(2, repository.getAndIncrementZReportPrintCounter("zReport").blockingGet())

        // the shift's list: newest first, the sale's sums in their columns
        val cheques = repository.getChecksByShiftId("shift-1").blockingFirst()
        // Dates set the order: the Z report's 1_700_000_010_000 is later than the pay rollback's
        // 1_700_000_007_000, so it comes first, and the sale (number 1) comes last.
        assertEquals(listOf("zReport", "payRollback", "pay", "rollback", "moneyBack", "withdraw", "deposit", "sale"),
            cheques.map { it.id })
        // The sums come back as strings with their scale, and the second and third totals appear
        // in swapped order compared with Sale.Totals(3.00, 1.00, 1.50, 0.50).
        assertEquals(ChequeEntity("sale", "3.00", "1.50", "1.00", "0.50", 1, sale.header.date.time, ChequeEntity.TYPE_SALE, false),
            cheques.last())
        // The test does not rely on the order of lookup by ids, so the types are sorted before the
        // comparison.
        assertEquals(listOf(ChequeEntity.TYPE_DEPOSIT, ChequeEntity.TYPE_MONEY_BACK),
            repository.getChecksByIds(listOf("deposit", "moneyBack")).blockingGet().map { it.chequeType }.sorted())
    }
}
