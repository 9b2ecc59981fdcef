/*
 * Closes a cash shift: credentials and an X-report for the requested currencies are loaded
 * together, then each currency's positive cash-in is withdrawn one at a time. After the
 * withdrawals, the token repository closes the shift. On success, the Z-report is stored and
 * follow-up syncing and cleanup run. The collected withdrawal results are returned whether the
 * close succeeds or fails. Shift-bound credentials may then be wiped, and a non-forced sync-state
 * work is started.
 */
package by.raldatro.cashbox.domain.shift.usecase

import by.raldatro.cashbox.domain.goods.GoodsRepository
import by.raldatro.cashbox.domain.shift.query.CloseShiftQuery
import by.raldatro.corelib.cashbox.card.CardManager
import by.raldatro.corelib.cashbox.card.CloseShift
import by.raldatro.corelib.cashbox.changebalance.query.WithdrawQuery
import by.raldatro.corelib.cashbox.changebalance.usecase.CreateWithdrawUseCase
import by.raldatro.corelib.cashbox.cheque.ChequeRepository
import by.raldatro.corelib.cashbox.pojo.cheque.Cheque
import by.raldatro.corelib.cashbox.pojo.currency.Amount
import by.raldatro.corelib.cashbox.pojo.token.CashboxCredentials
import by.raldatro.corelib.cashbox.prefs.PrefsRepository
import by.raldatro.corelib.cashbox.token.TokenRepository
import by.raldatro.corelib.cashbox.work.WorkRepository
import by.raldatro.corelib.domain.executor.Executors
import by.raldatro.corelib.domain.usecase.SingleUseCase

import com.google.gson.Gson

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.rxkotlin.Singles

import java.math.BigDecimal

import javax.inject.Inject

class CloseShiftUseCase @Inject constructor(
    private val tokenRepository: TokenRepository,
    private val createWithdrawUseCase: CreateWithdrawUseCase,
    private val chequeRepository: ChequeRepository,
    private val cardManager: CardManager,
    private val workRepository: WorkRepository,
    private val goodsRepository: GoodsRepository,
    private val prefsRepository: PrefsRepository,
    executors: Executors
) : SingleUseCase<CloseShiftResult, CloseShiftQuery>(executors) {
    override fun buildUseCase(params: CloseShiftQuery?): Single<CloseShiftResult> {
        // A null query throws IllegalStateException directly from this call, before any Single
        // exists.
        val query = checkNotNull(params)
        // Both sources are subscribed together, and an error from either fails the whole chain
        // before any withdrawal.
        return Singles.zip(
            tokenRepository.getCredentials(),
            tokenRepository.loadXReport(query.currencies)
        )
            .flatMap { (creds, report) ->
                Observable.fromIterable(report.reportCounters)
                    .map { Amount(it.currency, it.cashIn) }
                    .concatMap {
                        // Only positive amounts are withdrawn: a counter with cashIn 150.00 yields
                        // one withdrawal, while 0 yields nothing. concatMap keeps the withdrawals
                        // sequential, in report order.
                        if (it.value > BigDecimal.ZERO) {
                            // A withdrawal error propagates out of the chain, because the error
                            // recovery below wraps only the close step.
                            createWithdrawUseCase.execute(
                                params = WithdrawQuery(
                                    amount = it,
                                    isShiftClosing = true,
                                    cashierId = query.cashierId
                                ),
                                onExecutors = false
                            ).toObservable()
                        } else {
                            // An empty Observable adds nothing to the list, so changeBalance holds
                            // only the withdrawals that actually ran.
                            Observable.empty()
                        }
                    }
                    .toList()
                    .flatMap { changeBalance ->
                        tokenRepository.closeShift(
                            currencies = query.currencies,
                            extras = Gson().toJson(Cheque.Extras(creds.sellerAddress, creds.sellerName))
                        ).map { zReport -> CloseShiftResult(zReport, changeBalance) }
                            .flatMap {
                                // A null zReport throws here. Like any failure of the storage or
                                // the merged calls, the resume below turns it into an error
                                // result. The card service transaction is the exception, since its
                                // failure is swallowed.
                                chequeRepository.insertZReport(it.zReport!!)
                                    .andThen(
                                        Completable.mergeArray(
                                            tokenRepository.notifyTokenUpdated(),
                                            goodsRepository.clearGoods(),
                                            tokenRepository.requestSyncDocuments(),
                                            cardManager.executeServiceTransaction(CloseShift)
                                                .onErrorComplete()
                                        )
                                    )
                                    .andThen(Single.just(it))
                            }
                            // A failed close still syncs state and reports the withdrawals along with the error
                            .onErrorResumeNext { error: Throwable ->
                                Completable.mergeArray(
                                    tokenRepository.notifyTokenUpdated(),
                                    tokenRepository.requestSyncDocuments()
                                )
                                    .andThen(Single.just(CloseShiftResult(null, changeBalance, error)))
                            }
                            // Credentials bound to the shift are cleared once it is closed
                            .flatMap {
                                // This check runs after both the success and the error result, so
                                // clearing can happen even when the close failed.
                                if (prefsRepository.isAuthInShift) {
                                    // The credentials are replaced with five empty strings, and
                                    // the result is emitted only after that write completes.
                                    tokenRepository.setCredentials(CashboxCredentials("", "", "", "", ""))
                                        .andThen(Single.just(it))
                                } else {
                                    // Without in-shift auth, the result passes through unchanged.
                                    Single.just(it)
                                }
                            }
                    }
            }
            .doOnSuccess { workRepository.runSyncStateWork(force = false) }
    }
}
