/*
 * Exposes the printer manager's list of available printer names as a single-value use case that
 * takes no parameters.
 */
package by.raldatro.cashbox.domain.printer.usecase

import by.raldatro.corelib.cashbox.printer.PrinterManager
import by.raldatro.corelib.domain.executor.Executors
import by.raldatro.corelib.domain.usecase.SingleUseCase
import io.reactivex.Single
import javax.inject.Inject

class LoadPrinterListUseCase @Inject constructor(private val printerManager: PrinterManager, executors: Executors) : SingleUseCase<List<String>, Void>(executors) {
    override fun buildUseCase(params: Void?): Single<List<String>> {
        // The params are ignored, and the manager's Single is returned as is.
        return printerManager.availablePrinters
    }
}
