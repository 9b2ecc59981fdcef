package by.raldatro.cashbox.externalapi.usecase

import by.raldatro.cashbox.domain.goods.usecase.UpdateGoodsUseCase
import by.raldatro.cashbox.domain.shift.usecase.CloseShiftUseCase
import by.raldatro.cashbox.domain.shift.usecase.OpenShiftUseCase
import by.raldatro.cashbox.domain.token.usecase.LoadCashboxInfoUseCase
import by.raldatro.cashbox.externalapi.query.CommandQuery
import by.raldatro.cashbox.print.usecase.PrintBalanceChangeUseCase
import by.raldatro.cashbox.print.usecase.PrintChequeByIdUseCase
import by.raldatro.cashbox.print.usecase.PrintSalesChequeUseCase
import by.raldatro.cashbox.print.usecase.PrintXReportUseCase
import by.raldatro.cashbox.print.usecase.PrintZReportUseCase
import by.raldatro.corelib.cashbox.changebalance.usecase.CreateDepositUseCase
import by.raldatro.corelib.cashbox.changebalance.usecase.CreateWithdrawUseCase
import by.raldatro.corelib.cashbox.cheque.ChequeRepository
import by.raldatro.corelib.cashbox.cheque.usecase.RegisterCancellationUseCase
import by.raldatro.corelib.cashbox.creds.usecase.SetCredentialsUseCase
import by.raldatro.corelib.cashbox.information
import by.raldatro.corelib.cashbox.moneyback.usecase.CreateMoneyBackUseCase
import by.raldatro.corelib.cashbox.prefs.PrefsRepository
import by.raldatro.corelib.cashbox.report.usecase.CreateXReportUseCase
import by.raldatro.corelib.cashbox.rollback.usecase.CreateRollbackUseCase
import by.raldatro.corelib.cashbox.sale.usecase.SaleUseCase
import by.raldatro.corelib.cashbox.todo
import by.raldatro.corelib.cashbox.token.TokenRepository
import by.raldatro.corelib.cashbox.token.usecase.GetCertStateUseCase
import by.raldatro.corelib.cashbox.token.usecase.ValidateTimeUseCase
import by.raldatro.corelib.domain.executor.Executors
import io.reactivex.Single
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.util.Date

class CommandUseCaseTest {

    // a token whose term has passed; everything else is never reached before the check
    private val token = object : TokenRepository by todo() {
        // copy() keeps every other information field and moves only the expiration date 1000 ms
        // before the current time, so the token counts as expired whenever the test runs.
        override fun getInformation() = Single.just(information.copy(expirationDate = Date(System.currentTimeMillis() - 1000)))
    }

    /**
     * The same token, cheques, prefs and executors go to every use case, so a check done through
     * any of them sees the same expired information.
     */
    private fun commandUseCase(): CommandUseCase {
        val cheques: ChequeRepository = todo()
        val prefs: PrefsRepository = todo()
        val executors: Executors = todo()
        val deposit = CreateDepositUseCase(token, cheques, prefs, executors)
        val withdraw = CreateWithdrawUseCase(token, cheques, prefs, executors)
        val printBalance = PrintBalanceChangeUseCase(todo(), executors)
        val printSale = PrintSalesChequeUseCase(todo(), executors, prefs)
        val printZ = PrintZReportUseCase(todo(), cheques, executors)
        val certState = GetCertStateUseCase(token, executors)
        return CommandUseCase(
            OpenShiftUseCase(certState, token, prefs, todo(), UpdateGoodsUseCase(token, todo(), executors), deposit,
                LoadCashboxInfoUseCase(SetCredentialsUseCase(token, executors), certState, token, prefs, todo(), executors),
                executors),
            SaleUseCase(ValidateTimeUseCase(token, executors), deposit, withdraw, prefs, token, cheques, todo(), executors),
            printSale, CloseShiftUseCase(token, withdraw, cheques, todo(), todo(), todo(), prefs, executors), printBalance,
            printZ, deposit, withdraw, CreateMoneyBackUseCase(token, cheques, todo(), prefs, deposit, withdraw, executors),
            CreateRollbackUseCase(token, cheques, todo(), prefs, deposit, withdraw, executors),
            CreateXReportUseCase(token, executors), PrintXReportUseCase(token, todo(), executors),
            PrintChequeByIdUseCase(cheques, printSale, printBalance, printZ, executors),
            RegisterCancellationUseCase(token, executors), todo(), prefs, token, executors
        )
    }

    @Test
    fun `after the token's term only closing the shift goes on`() {
        val useCase = commandUseCase()
        // Runs every Command value, so a new command added to the enum is covered without changing
        // the test.
        CommandQuery.Command.values().filter { it != CommandQuery.Command.CLOSE_SHIFT }.forEach {
            // it.name is the assertion message, naming the command that got past the expiry check.
            assertThrows<CommandUseCase.TokenExpiredException>(it.name) {
                useCase.execute(CommandQuery(it, "{}"), false).blockingGet()
            }
        }
        // runCatching, because closing may still fail further on; the test only requires that any
        // failure is not TokenExpiredException.
        val closing = runCatching { useCase.execute(CommandQuery(CommandQuery.Command.CLOSE_SHIFT, "{}"), false).blockingGet() }
        assertFalse(closing.exceptionOrNull() is CommandUseCase.TokenExpiredException)
    }
}
