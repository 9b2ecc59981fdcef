/*
 * Runs a CompleteCardTransaction built from outer.ct through the card manager reached via the
 * outer chain. It then emits the unchanged sale; if the transaction fails, the returned Single
 * fails instead.
 */
package by.raldatro.corelib.cashbox.sale.usecase

import by.raldatro.corelib.cashbox.card.CompleteCardTransaction
import by.raldatro.corelib.cashbox.pojo.sale.Sale

import io.reactivex.Single
import io.reactivex.functions.Function

internal class CompleteCardTransactionMapper(
    private val outer: CardSaleMapper
) : Function<Sale, Single<Sale>> {
    override fun apply(sale: Sale): Single<Sale> {
        val st = CompleteCardTransaction(outer.ct)
        return outer.outer.outer.useCase.cardManager
            .executeServiceTransaction(st)
            .andThen(Single.just(sale))
    }
}
