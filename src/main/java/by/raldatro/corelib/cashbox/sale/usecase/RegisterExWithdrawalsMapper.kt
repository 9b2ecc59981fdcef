/*
 * Registers extra withdrawals, one per currency entry of exWithdrawals, through the withdraw use
 * case before the sale moves on. Each WithdrawQuery carries the cashier id from outer.query, with
 * false passed alongside it.
 */
package by.raldatro.corelib.cashbox.sale.usecase

import by.raldatro.corelib.cashbox.changebalance.query.WithdrawQuery
import by.raldatro.corelib.cashbox.pojo.currency.Amount
import by.raldatro.corelib.cashbox.pojo.currency.Currency
import by.raldatro.corelib.cashbox.pojo.sale.Sale
import by.raldatro.corelib.cashbox.pojo.token.TokenInfo

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Function

import java.math.BigDecimal
import java.util.concurrent.atomic.AtomicReference

internal class RegisterExWithdrawalsMapper(
    private val exWithdrawals: Map<Currency, BigDecimal>,
    private val outer: BuildUseCaseZipMapper,
    private val tokenInfo: TokenInfo,
    private val saleExecution: AtomicReference<Single<Sale>?>
) : Function<Sale, Single<Sale>> {
    // Registers one withdrawal per currency in order, then passes the sale on
    override fun apply(sale: Sale): Single<Sale> {
        // Withdrawals run strictly one after another through concatMapSingle, and any single
        // failure ends the chain with that error. The collected results are discarded in favour of
        // the original sale, which is emitted immediately when there are no entries.
        return Observable.fromIterable(exWithdrawals.entries)
            .concatMapSingle { withdraw ->
                outer.outer.useCase.createWithdrawUseCase.execute(
                    WithdrawQuery(
                        amount = Amount(withdraw.key, withdraw.value),
                        cashierId = outer.query.cashierId
                    ),
                    false
                )
            }
            .toList()
            .map { sale }
    }
}
