/*
 * Handles a failed step by running a RevertCardTransaction built from outer.ct. It ignores any
 * error from that revert, then re-emits the original throwable so the caller still sees the first
 * failure.
 */
package by.raldatro.corelib.cashbox.sale.usecase

import by.raldatro.corelib.cashbox.card.RevertCardTransaction
import by.raldatro.corelib.cashbox.pojo.sale.Sale

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function

internal class RevertCardOnErrorMapper(
    private val outer: CardSaleMapper
) : Function<Throwable, SingleSource<out Sale>> {
    override fun apply(throwable: Throwable): Single<Sale> {
        val st = RevertCardTransaction(outer.ct)
        return outer.outer.outer.useCase.cardManager.executeServiceTransaction(st)
            .onErrorComplete()
            .andThen(Single.error(throwable))
    }
}
