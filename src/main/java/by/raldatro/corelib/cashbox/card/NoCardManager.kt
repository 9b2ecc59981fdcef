/*
 * Satisfies CardManager without any terminal or external call, confirming each request at once.
 */
package by.raldatro.corelib.cashbox.card

import by.raldatro.corelib.cashbox.pojo.cardcheck.CardCheck
import io.reactivex.Completable
import io.reactivex.Single
import javax.inject.Inject

/**
 * Касса без встроенного банковского терминала: оплата картой проводится на отдельном терминале
 */
class NoCardManager @Inject constructor() : CardManager {

    /**
     * Emits a PAYMENT check echoing the amount as a plain decimal string, e.g. 1.5E+1 becomes
     * "15", together with the currency's name. chequeNumber is not used.
     */
    override fun executeCardTransaction(transaction: SaleTransaction): Single<CardCheck> =
        Single.just(
            CardCheck(
                operation = CardCheck.Operation.PAYMENT,
                amount = transaction.amount.value.toPlainString(),
                currency = transaction.amount.currency.name
            )
        )

    /**
     * Service transactions have nothing to do and complete immediately.
     */
    override fun executeServiceTransaction(transaction: ServiceTransaction): Completable =
        Completable.complete()
}
