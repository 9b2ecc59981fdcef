/*
 * Registers a built sale through the token repository. It then wraps the returned cheque id in a
 * new Sale together with this mapper's card check.
 */
package by.raldatro.corelib.cashbox.sale.usecase

import by.raldatro.corelib.cashbox.pojo.cardcheck.CardCheck
import by.raldatro.corelib.cashbox.pojo.sale.Sale
import io.reactivex.Single
import io.reactivex.functions.Function

/**
 * cardCheck may be null and is read by AttachSaleMapper.
 */
internal class RegisterSaleChequeMapper(private val useCase: SaleUseCase, val cardCheck: CardCheck?) : Function<Sale, Single<Sale>> {

  override fun apply(saleCheque: Sale): Single<Sale> {
    return useCase.tokenRepository.registerCheque(saleCheque)
            .map(AttachSaleMapper(this, saleCheque))
  }
}
