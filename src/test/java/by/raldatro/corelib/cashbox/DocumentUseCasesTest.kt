package by.raldatro.corelib.cashbox

import by.raldatro.corelib.cashbox.changebalance.query.WithdrawQuery
import by.raldatro.corelib.cashbox.changebalance.usecase.CreateDepositUseCase
import by.raldatro.corelib.cashbox.changebalance.usecase.CreateWithdrawUseCase
import by.raldatro.corelib.cashbox.moneyback.query.MoneyBackQuery
import by.raldatro.corelib.cashbox.moneyback.usecase.CreateMoneyBackUseCase
import by.raldatro.corelib.cashbox.pojo.currency.Amount
import by.raldatro.corelib.cashbox.pojo.currency.Currency.BYN
import by.raldatro.corelib.cashbox.pojo.rollback.Rollback
import by.raldatro.corelib.cashbox.pojo.sale.PaymentType
import by.raldatro.corelib.cashbox.pojo.sale.Sale
import by.raldatro.corelib.cashbox.rollback.query.RollbackQuery
import by.raldatro.corelib.cashbox.rollback.usecase.CreateRollbackUseCase
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.math.BigDecimal

class DocumentUseCasesTest {

    /**
     * One FakePrefs per test instance; JUnit's default per-method lifecycle gives each test a
     * fresh one.
     */
    private val prefs = FakePrefs()

    private fun withdrawUseCase(token: FakeToken, cheques: FakeCheques = FakeCheques()) =
        CreateWithdrawUseCase(token, cheques, prefs, todo())

    /**
     * The shared token has an empty cash box; the withdraw test builds its own with cash.
     */
    private val token = FakeToken()

    private fun depositUseCase(cheques: FakeCheques) = CreateDepositUseCase(token, cheques, prefs, todo())

    /**
     * The nested deposit and withdraw use cases share the same FakeCheques, so anything they
     * insert ends up in the same inserted list.
     */
    private fun rollbackUseCase(cheques: FakeCheques) =
        CreateRollbackUseCase(token, cheques, todo(), prefs, depositUseCase(cheques), withdrawUseCase(token, cheques), todo())

    @Test
    fun `withdraw takes only the cash that is in the box`() {
        val cheques = FakeCheques()
        // The box holds 10.00 BYN, which is the limit checked below.
        val useCase = withdrawUseCase(FakeToken(listOf(Amount(BYN, BigDecimal("10.00")))), cheques)

        // 10.01 is one kopeck over the cash in the box, and the use case fails with
        // NoSuchElementException.
        assertThrows<NoSuchElementException> {
            useCase.execute(WithdrawQuery(Amount(BYN, BigDecimal("10.01"))), false).blockingGet()
        }
        val withdraw = useCase.execute(WithdrawQuery(Amount(BYN, BigDecimal("10.00")), isShiftClosing = true), false)
            .blockingGet()
        // FakeToken always hands out number 7 and builds the id as "ID-" plus the number, which
        // gives "ID-7".
        assertEquals("ID-7", withdraw.id)
        assertEquals(listOf(withdraw), cheques.inserted)
        // Because isShiftClosing is true, the withdrawn sum is also stored per currency through
        // saveWithdrawBeforeShiftClosing.
        assertEquals(mapOf(BYN to BigDecimal("10.00")), prefs.withdrawalsBeforeClosing)
    }

    @Test
    fun `money back below 0,01 is refused`() {
        // 0.009 is below the 0.01 minimum, so the use case refuses it before anything is
        // registered.
        val query = MoneyBackQuery(mapOf(PaymentType.CASH to BigDecimal("0.009")),
            Sale.ItemInfo(1, 0, "Товар", BigDecimal.ONE), BYN)
        val cheques = FakeCheques()
        val useCase = CreateMoneyBackUseCase(token, cheques, todo(), prefs, depositUseCase(cheques),
            withdrawUseCase(token, cheques), todo())

        assertThrows<CreateMoneyBackUseCase.MoneybackIsTooLowException> { useCase.execute(query, false).blockingGet() }
    }

    @Test
    fun `only the last sale is annulled, and only once`() {
        // S2 (number 6) is the latest sale, because FakeCheques reports the last sale in its list
        // as the latest.
        val cheques = FakeCheques(listOf(sale("S1", 5, BigDecimal("3.00")), sale("S2", 6, BigDecimal("4.50"))))

        assertThrows<CreateRollbackUseCase.ChequeForRollbackNotLastException> {
            rollbackUseCase(cheques).execute(RollbackQuery("S1"), false).blockingGet()
        }
        val rollback = rollbackUseCase(cheques).execute(RollbackQuery("S2"), false).blockingGet()
        assertEquals(6, rollback.parentNumber)
        // The rollback copies the sale's totals: sale() puts 4.50 in the first and third totals
        // and zero in the others.
        assertEquals(Rollback.Totals(BigDecimal("4.50"), BigDecimal.ZERO, BigDecimal("4.50"), BigDecimal.ZERO), rollback.totals)
        assertEquals(listOf(rollback), cheques.inserted)

        // S2 is the latest sale here, but it is already canceled, so a different error is
        // expected.
        val cancelled = FakeCheques(listOf(sale("S2", 6, BigDecimal("4.50"), canceled = true)))
        assertThrows<CreateRollbackUseCase.AlreadyCancelledException> {
            rollbackUseCase(cancelled).execute(RollbackQuery("S2"), false).blockingGet()
        }
    }
}
