/*
 * Fetches the sale items of one cheque within the currently opened shift. The shift id comes from
 * the preferences repository, and the cheque id comes from the parameter.
 */
package by.raldatro.corelib.cashbox.history.usecase

import by.raldatro.corelib.cashbox.cheque.ChequeRepository
import by.raldatro.corelib.cashbox.pojo.sale.Sale
import by.raldatro.corelib.cashbox.prefs.PrefsRepository
import by.raldatro.corelib.domain.executor.Executors
import by.raldatro.corelib.domain.usecase.SingleUseCase

import io.reactivex.Single

import javax.inject.Inject

class GetSaleItemsUseCase @Inject constructor(
        private val prefsRepository: PrefsRepository,
        private val chequeRepository: ChequeRepository,
        executors: Executors
) : SingleUseCase<List<Sale.Item>, Long>(
        executors)
{
    override fun buildUseCase(params: Long?): Single<List<Sale.Item>> {
        val shiftId = prefsRepository.getOpenedShiftParams().shiftId
        // checkNotNull throws IllegalStateException when no cheque id is passed, so callers must
        // always supply one.
        return chequeRepository.getSaleItemsById(shiftId, checkNotNull(params))
    }
}
