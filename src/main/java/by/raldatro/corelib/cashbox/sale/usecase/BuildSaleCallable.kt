/*
 * Validates a sale query and builds the Rx chain that creates the sale. The checks throw as soon
 * as call() runs, before anyone subscribes to the returned Single. The chain is ordered: first the
 * time validation, then cashbox info zipped with the built sale, then a warn-state check, and
 * finally extraction of the sale alone.
 */
package by.raldatro.corelib.cashbox.sale.usecase

import by.raldatro.corelib.cashbox.pojo.sale.PaymentType
import by.raldatro.corelib.cashbox.pojo.sale.Sale
import by.raldatro.corelib.cashbox.sale.query.SaleQuery
import by.raldatro.corelib.cashbox.token.exception.QuantityIsZeroException
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.rxkotlin.Singles
import java.math.BigDecimal
import java.util.concurrent.Callable

internal class BuildSaleCallable(
        val useCase: SaleUseCase,
        val params: SaleQuery?
) : Callable<Single<Sale>> {

  override fun call(): Single<Sale> {

    // A null query fails here with IllegalStateException.
    val query = checkNotNull(params)

    // This applies only to a card-only payment. For example, CARD 0.005 on its own is rejected,
    // but the same amount with a cash entry passes.
    if ((query.paymentTotals.size == 1) &&
            query.paymentTotals[PaymentType.CARD] != null &&
            query.paymentTotals[PaymentType.CARD]!! < BigDecimal("0.01")) {
      throw SaleUseCase.ValueIsTooLowException()
    }

    // compareTo ignores scale, so a quantity of 0.000 also counts as zero, which equals would
    // miss.
    if (query.saleItems.any { it.info.quantity.compareTo(BigDecimal.ZERO) == 0 }) {
      throw QuantityIsZeroException()
    }

    val timeValidation: Completable = useCase.validateTimeUseCase.execute(null, false)

    val cashboxInfo = useCase.prefsRepository.getCashboxInfo()

    val tokenInfo = useCase.tokenRepository.loadTokenInfo()
            .firstOrError()

    val saleChequeNum = Singles.zip(tokenInfo, useCase.tokenRepository.getNextCheckNumber())
            .flatMap(BuildUseCaseZipMapper(this, query))

    // andThen subscribes to the zip only after time validation completes. A validation error skips
    // building the sale.
    return timeValidation

            .andThen(Singles.zip(cashboxInfo, saleChequeNum))

            .doOnSuccess(ShowWarnStateConsumer(this))

            .map(SaleExtractor)
  }
}
