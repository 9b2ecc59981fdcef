/*
 * Runs once the card terminal returns a card check. It registers the cheque with that check and
 * routes a registration error to RevertCardOnErrorMapper, whose Single replaces the error.
 */
package by.raldatro.corelib.cashbox.sale.usecase

import by.raldatro.corelib.cashbox.card.SaleTransaction
import by.raldatro.corelib.cashbox.pojo.cardcheck.CardCheck
import by.raldatro.corelib.cashbox.pojo.sale.Sale
import by.raldatro.corelib.cashbox.pojo.token.TokenInfo
import io.reactivex.Single
import io.reactivex.functions.Function

internal class CardSaleMapper(
        val outer: BuildUseCaseZipMapper,
        val tokenInfo: TokenInfo,
        val nextCheckNumber: Long,
        val ct: SaleTransaction
) : Function<CardCheck, Single<Sale>> {

  override fun apply(cardCheck: CardCheck): Single<Sale> {
    // The outcome of registration, or of the error replacement, then goes to
    // CompleteCardTransactionMapper.
    return outer.outer.useCase.registerCheque(outer.query, tokenInfo, nextCheckNumber, cardCheck)
            .onErrorResumeNext(RevertCardOnErrorMapper(this))
            .flatMap(CompleteCardTransactionMapper(this))
  }
}
