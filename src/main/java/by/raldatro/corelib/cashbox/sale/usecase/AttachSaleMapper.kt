/*
 * Turns the cheque id returned by registration into a Sale wrapping the registered sale and the
 * outer mapper's card check.
 */
package by.raldatro.corelib.cashbox.sale.usecase

import by.raldatro.corelib.cashbox.pojo.sale.Sale
import io.reactivex.functions.Function

internal class AttachSaleMapper(private val outer: RegisterSaleChequeMapper, private val saleCheque: Sale) : Function<String, Sale> {
  override fun apply(chequeId: String) = Sale(
          id = chequeId,
          sale = saleCheque,
          cardCheck = outer.cardCheck
  )
}
