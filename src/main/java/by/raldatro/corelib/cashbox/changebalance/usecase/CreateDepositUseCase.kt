/*
 * Builds a cash-deposit cheque, registers it through the token repository, and stores it locally.
 * The use case fetches token information, cashbox credentials and the next cheque number together,
 * then builds an unregistered Deposit from the opened shift's parameters. After registration
 * succeeds, the registered deposit is inserted, a token update is signalled, and document sync is
 * requested, in that order. Only then is the deposit emitted. Any failing step errors the Single,
 * and the later steps are skipped.
 */
package by.raldatro.corelib.cashbox.changebalance.usecase

import by.raldatro.corelib.cashbox.changebalance.query.DepositQuery
import by.raldatro.corelib.cashbox.cheque.ChequeRepository
import by.raldatro.corelib.cashbox.pojo.cheque.Cheque
import by.raldatro.corelib.cashbox.pojo.deposit.Deposit
import by.raldatro.corelib.cashbox.pojo.token.CashboxCredentials
import by.raldatro.corelib.cashbox.pojo.token.Information
import by.raldatro.corelib.cashbox.pojo.token.TokenRegistrationInfo
import by.raldatro.corelib.cashbox.prefs.PrefsRepository
import by.raldatro.corelib.cashbox.token.TokenRepository
import by.raldatro.corelib.domain.executor.Executors
import by.raldatro.corelib.domain.usecase.SingleUseCase

import com.google.gson.Gson

import io.reactivex.Single
import io.reactivex.rxkotlin.Singles

import java.util.Date

import javax.inject.Inject

class CreateDepositUseCase @Inject constructor(
        private val tokenRepository: TokenRepository,
        private val chequeRepository: ChequeRepository,
        private val prefsRepository: PrefsRepository,
        executors: Executors
) : SingleUseCase<Deposit, DepositQuery>(executors) {

    /**
     * The params must be non-null. checkNotNull runs inside flatMap, so a null query surfaces as
     * an error only after the three token calls have already run.
     */
    override fun buildUseCase(params: DepositQuery?): Single<Deposit> {
        return Singles.zip(
                tokenRepository.getInformation(),
                tokenRepository.getCredentials(),
                tokenRepository.getNextCheckNumber()
        ).flatMap { (tokenInfo, creds, nextChequeNumber) ->
            createDeposit(nextChequeNumber, tokenInfo, creds, checkNotNull(params))
                    .flatMap { deposit ->
                        // attach the registration result to the deposit
                        tokenRepository.registerCheque(deposit)
                                .map { Deposit(it, deposit) }
                    }
                    .flatMap { deposit ->
                        chequeRepository.insertDeposit(deposit)
                                .andThen(tokenRepository.notifyTokenUpdated())
                                .andThen(tokenRepository.requestSyncDocuments())
                                .andThen(Single.just(deposit))
                    }
        }
    }

    /**
     * Produces the deposit before registration. Seller name and address go into the header as JSON
     * extras.
     */
    internal fun createDeposit(
            nextChequeNumber: Long,
            tokenInfo: Information,
            creds: CashboxCredentials,
            params: DepositQuery
    ): Single<Deposit> {
        // fromCallable defers reading the shift prefs until subscription, and turns any exception
        // thrown there into an error of the Single.
        return Single.fromCallable {
            var totals: Deposit.Totals
            prefsRepository.getOpenedShiftParams().run {
                val extras = Cheque.Extras(
                        sellerAddress = creds.sellerAddress,
                        sellerName = creds.sellerName)

                // A cashierId in the query takes precedence over the opened shift's cashier name.
                // The date is the moment the deposit is built.
                val header = Cheque.Header(
                        shiftId,
                        params.cashierId ?: cashier.name,
                        tokenInfo = TokenRegistrationInfo(tokenInfo),
                        number = nextChequeNumber,
                        date = Date(),
                        currency = params.amount.currency,
                        extras = Gson().toJson(extras))

                // The total is the raw amount value; for example, a deposit of 50 gives sum 50.
                totals = Deposit.Totals(sum = params.amount.value)
                Deposit(header = header, totals = totals)
            }
        }
    }
}
