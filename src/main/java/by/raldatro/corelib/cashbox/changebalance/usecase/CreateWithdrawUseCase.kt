/*
 * Registers a cash withdrawal cheque on the token and stores it, after checking that the token's
 * income balance covers the amount. The steps run in order as one Single. First the balance check,
 * then token info, credentials and next cheque number fetched together. Next the header is built
 * and the cheque goes through registerAndSave. Last, an optional record is saved when the
 * withdrawal is part of closing a shift.
 */
package by.raldatro.corelib.cashbox.changebalance.usecase

import by.raldatro.corelib.cashbox.changebalance.query.WithdrawQuery
import by.raldatro.corelib.cashbox.cheque.ChequeRepository
import by.raldatro.corelib.cashbox.cheque.createHeader
import by.raldatro.corelib.cashbox.cheque.registerAndSave
import by.raldatro.corelib.cashbox.pojo.cheque.Cheque
import by.raldatro.corelib.cashbox.pojo.withdraw.Withdraw
import by.raldatro.corelib.cashbox.prefs.PrefsRepository
import by.raldatro.corelib.cashbox.token.TokenRepository
import by.raldatro.corelib.domain.executor.Executors
import by.raldatro.corelib.domain.usecase.SingleUseCase

import io.reactivex.Single
import io.reactivex.rxkotlin.Singles

import javax.inject.Inject

class CreateWithdrawUseCase @Inject constructor(
        private val tokenRepository: TokenRepository,
        private val chequeRepository: ChequeRepository,
        private val prefsRepository: PrefsRepository,
        executors: Executors
) : SingleUseCase<Withdraw, WithdrawQuery>(executors) {

    override fun buildUseCase(params: WithdrawQuery?): Single<Withdraw> {
        val query = checkNotNull(params)
        val amount = query.amount
        // first throws inside map, which becomes the Single's error. The >= on BigDecimal uses
        // compareTo, so scale is ignored: a balance of 50.00 covers 50.0, while a balance of 30
        // against 50 fails.
        return tokenRepository.getIncomeBalance()
                // NoSuchElementException: в кассе недостаточно наличных
                .map { balance -> balance.first { it.currency == amount.currency && it.value >= amount.value } }
                .flatMap {
                    // zip waits for all three token queries; any failure ends the withdrawal
                    // before anything is registered.
                    Singles.zip(
                            tokenRepository.getInformation(),
                            tokenRepository.getCredentials(),
                            tokenRepository.getNextCheckNumber()
                    )
                }
                .flatMap { (info, creds, number) ->
                    val header = prefsRepository.createHeader(info, number, amount.currency, query.cashierId,
                            Cheque.Extras(creds.sellerAddress, creds.sellerName))
                    // The cheque number in the header is the one just fetched, and registerAndSave
                    // receives the Withdraw constructor and the repository insert to finish the
                    // job.
                    tokenRepository.registerAndSave(Withdraw(header, Withdraw.Totals(amount.value)),
                            ::Withdraw, chequeRepository::insertWithdraw)
                }
                .flatMap { withdraw ->
                    if (query.isShiftClosing) {
                        // Only a shift-closing withdrawal saves its amount to prefs. The
                        // registered withdraw is emitted after that save completes.
                        prefsRepository.saveWithdrawBeforeShiftClosing(amount.currency, amount.value)
                                .andThen(Single.just(withdraw))
                    } else {
                        Single.just(withdraw)
                    }
                }
    }
}
