/*
 * Exposes clearing of stored cheques as a parameterless completable use case that forwards
 * straight to the cheque repository.
 */
package by.raldatro.corelib.cashbox.cheque.usecase

import by.raldatro.corelib.cashbox.cheque.ChequeRepository
import by.raldatro.corelib.domain.executor.Executors
import by.raldatro.corelib.domain.usecase.CompletableUseCase
import io.reactivex.Completable
import javax.inject.Inject

class ClearChequesUseCase @Inject
constructor(
        private val chequeRepository: ChequeRepository,
        executors: Executors
) : CompletableUseCase<Void>(executors) {

    // The params argument is ignored; because Void cannot be instantiated, callers can only pass
    // null.
    override fun buildUseCase(params: Void?): Completable {
        return chequeRepository.clear()
    }
}
