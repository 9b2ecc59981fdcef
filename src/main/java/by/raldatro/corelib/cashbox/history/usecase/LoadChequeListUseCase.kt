/*
 * Streams the cheque list of the currently opened shift, reading the shift id from preferences;
 * the use case takes no parameter.
 */
package by.raldatro.corelib.cashbox.history.usecase

import by.raldatro.corelib.cashbox.cheque.ChequeRepository
import by.raldatro.corelib.cashbox.pojo.cheque.ChequeEntity
import by.raldatro.corelib.cashbox.prefs.PrefsRepository
import by.raldatro.corelib.domain.executor.Executors
import by.raldatro.corelib.domain.usecase.ObservableUseCase

import io.reactivex.Observable

import javax.inject.Inject

class LoadChequeListUseCase @Inject constructor(
        private val prefsRepository: PrefsRepository,
        private val chequeRepository: ChequeRepository,
        executors: Executors
) : ObservableUseCase<List<ChequeEntity>, Void?>(
        executors)
{
    /**
     * The shift id is read once per build, so the returned stream stays bound to the shift that
     * was open at that moment.
     */
    override fun buildUseCase(params: Void?): Observable<List<ChequeEntity>> = chequeRepository.getChecksByShiftId(prefsRepository.getOpenedShiftParams().shiftId)
}
