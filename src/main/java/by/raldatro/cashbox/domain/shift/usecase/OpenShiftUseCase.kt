/*
 * Opens a cashbox shift as one Rx Single whose steps run strictly in sequence. It loads cashbox
 * info, or falls back to the stored copy, and checks the certificate state and the info. When
 * goods are enabled, it refreshes them and checks their currencies. It then opens the shift on the
 * token, runs a card service transaction, registers opening deposits and emits the opened shift
 * with the created deposits. A check that throws ends the chain with an error before the shift is
 * opened.
 */
package by.raldatro.cashbox.domain.shift.usecase

import by.raldatro.cashbox.domain.goods.usecase.UpdateGoodsUseCase
import by.raldatro.cashbox.domain.pojo.OpenShiftResult
import by.raldatro.cashbox.domain.shift.query.OpenShiftQuery
import by.raldatro.cashbox.domain.token.query.CashboxInfoQuery
import by.raldatro.cashbox.domain.token.usecase.LoadCashboxInfoUseCase
import by.raldatro.corelib.cashbox.card.CardManager
import by.raldatro.corelib.cashbox.card.OpenShift
import by.raldatro.corelib.cashbox.changebalance.query.DepositQuery
import by.raldatro.corelib.cashbox.changebalance.usecase.CreateDepositUseCase
import by.raldatro.corelib.cashbox.pojo.Cashier
import by.raldatro.corelib.cashbox.pojo.currency.Amount
import by.raldatro.corelib.cashbox.pojo.currency.Currency
import by.raldatro.corelib.cashbox.pojo.deposit.Deposit
import by.raldatro.corelib.cashbox.prefs.PrefsRepository
import by.raldatro.corelib.cashbox.token.TokenRepository
import by.raldatro.corelib.cashbox.token.usecase.GetCertStateUseCase
import by.raldatro.corelib.domain.executor.Executors
import by.raldatro.corelib.domain.usecase.SingleUseCase

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

import java.math.BigDecimal
import java.util.concurrent.TimeUnit

import javax.inject.Inject

class OpenShiftUseCase @Inject constructor(
    private val getCertStateUseCase: GetCertStateUseCase,
    private val tokenRepository: TokenRepository,
    private val prefsRepository: PrefsRepository,
    private val cardManager: CardManager,
    private val updateGoodsUseCase: UpdateGoodsUseCase,
    private val depositUseCase: CreateDepositUseCase,
    private val loadCashboxInfoUseCase: LoadCashboxInfoUseCase,
    private val executors: Executors
) : SingleUseCase<OpenShiftResult, OpenShiftQuery>(executors) {

    /**
     * A null query fails here with IllegalStateException when the Single is built, not when it is
     * subscribed.
     */
    override fun buildUseCase(params: OpenShiftQuery?): Single<OpenShiftResult> {
        val openShiftQuery = checkNotNull(params)

        // If loading takes over 5 seconds or fails for any reason, onErrorResumeNext switches to
        // the cashbox info already kept in prefs, so a slow or failed load does not by itself stop
        // the shift from opening.
        return loadCashboxInfoUseCase.execute(
            CashboxInfoQuery(
                notifyUpdated = true
            ), false
        )
            .timeout(
                5L, TimeUnit.SECONDS,
                executors.useCaseExecutor.scheduler
            )
            .map {
                it
            }
            .onErrorResumeNext {
                prefsRepository.getCashboxInfo()
            }
            .flatMap { cashboxInfo ->
                getCertStateUseCase.execute(null, false)
                    .flatMapCompletable { certState: Int ->
                        when (certState) {
                            // certificate states that forbid opening a shift
                            30,
                            40,
                            90 -> {
                                // Throwing inside flatMapCompletable turns into an error of the
                                // returned Single, carrying the rejected state for the caller.
                                throw CertInvalidException(certState)
                            }
                            else -> {
                                // Runs only after the certificate check passes, so a bad
                                // certificate is reported before any invalid cashbox info.
                                cashboxInfo.validateOrThrow()

                                if (prefsRepository.goodsEnabled) {
                                    // Each goods currency must match the currency field of some
                                    // entry in the query's currencies. For example, goods in BYN
                                    // and USD with only BYN in the query leaves USD unmatched, so
                                    // the shift is refused. An empty goods list passes.
                                    updateGoodsUseCase.execute(null, false)
                                        .map { goodsCurrencies ->
                                            val anyInvalidGoodsCurrency =
                                                goodsCurrencies.any { goodsCurrency ->
                                                    val anyGoodsCurrency =
                                                        openShiftQuery.currencies.any {
                                                            it.currency == goodsCurrency.name
                                                        }

                                                    !anyGoodsCurrency
                                                }

                                            if (anyInvalidGoodsCurrency) {
                                                // The exception carries the whole goods currency
                                                // list, not just the unmatched ones.
                                                throw CurrenciesInvalidException(
                                                    goodsCurrencies
                                                )
                                            }
                                        }
                                        .flatMapCompletable {
                                            openShifInternal(openShiftQuery)
                                        }
                                } else {
                                    openShifInternal(openShiftQuery)
                                }
                            }
                        }
                    }
                    .andThen(registerDeposits(openShiftQuery.cashier, openShiftQuery.deposits))
                    .flatMap { deposits ->
                        tokenRepository.loadTokenInfo().firstOrError().flatMap {
                            // Listeners are notified before the result is emitted. If the loaded
                            // token info has no opened shift, the non-null assertion fails the
                            // Single.
                            tokenRepository.notifyTokenUpdated()
                                .andThen(Single.just(OpenShiftResult(it.openedShift!!, deposits)))
                        }
                    }
            }
    }

    internal fun registerDeposits(
        cashier: Cashier,
        deposits: Map<Currency, BigDecimal>?
    ): Single<List<Deposit>> {

        // A null or empty map makes no deposit calls and yields an empty list.
        if (deposits.isNullOrEmpty()) {
            return Single.just(emptyList())
        }

        // flatMapSingle may run the deposits concurrently, so the list order follows completion
        // order, not map order. If any deposit fails, the whole Single fails.
        return Observable.fromIterable(deposits.entries)
            .flatMapSingle { entry ->
                val query = DepositQuery(
                    Amount(
                        currency = entry.key,
                        value = entry.value
                    ),
                    cashier.name
                )
                depositUseCase.execute(query, false)
            }
            .toList()
    }

    /**
     * The token shift opens first and the card transaction runs only if that succeeds. A card
     * failure is swallowed, so it never blocks the shift, but a token failure fails the
     * Completable.
     */
    fun openShifInternal(query: OpenShiftQuery): Completable {
        return Completable.concatArray(
            tokenRepository.openShift(
                query.cashier,
                query.openDate,
                query.currencies
            ),
            cardManager.executeServiceTransaction(OpenShift).onErrorComplete()
        )
    }

    class CertInvalidException(val certState: Int) : RuntimeException()
    class CurrenciesInvalidException(val requiredCurrencies: List<Currency>) : RuntimeException()
}
