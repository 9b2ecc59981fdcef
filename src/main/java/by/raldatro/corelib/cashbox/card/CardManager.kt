/*
 * Contract for card operations: a sale transaction yields a card check as a Single, and a service
 * transaction only reports completion or failure.
 */
package by.raldatro.corelib.cashbox.card

import by.raldatro.corelib.cashbox.pojo.cardcheck.CardCheck
import io.reactivex.Completable
import io.reactivex.Single

interface CardManager {

    fun executeCardTransaction(transaction: SaleTransaction): Single<CardCheck>

    fun executeServiceTransaction(transaction: ServiceTransaction): Completable
}
