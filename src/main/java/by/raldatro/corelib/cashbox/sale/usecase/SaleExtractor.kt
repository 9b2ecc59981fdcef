/*
 * Keeps only the sale from the zipped cashbox-info pair, as the last step of the sale chain.
 */
package by.raldatro.corelib.cashbox.sale.usecase

import by.raldatro.corelib.cashbox.pojo.CashboxInfo
import by.raldatro.corelib.cashbox.pojo.sale.Sale
import io.reactivex.functions.Function

internal object SaleExtractor : Function<Pair<CashboxInfo, Sale>, Sale> {
  override fun apply(pair: Pair<CashboxInfo, Sale>) = pair.second
}
