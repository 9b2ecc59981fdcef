/*
 * Prints a Z report or its copy and emits the report class name joined to its document number. For
 * a copy, the stored print counter is incremented first, and printing starts only after that step
 * completes; an original skips it. The head uses the stored document number and date, and the tail
 * prints the report id with a QR code.
 */
package by.raldatro.cashbox.print.usecase

import by.raldatro.cashbox.print.query.PrintZReportQuery
import by.raldatro.corelib.cashbox.cheque.ChequeRepository
import by.raldatro.corelib.cashbox.pojo.cheque.Cheque
import by.raldatro.corelib.cashbox.printer.Printer
import by.raldatro.corelib.cashbox.printer.PrinterManager
import by.raldatro.corelib.domain.executor.Executors
import by.raldatro.corelib.domain.usecase.SingleUseCase

import com.google.gson.Gson

import io.reactivex.Completable
import io.reactivex.Single

import javax.inject.Inject

class PrintZReportUseCase @Inject constructor(
    private val printerManager: PrinterManager,
    private val chequeRepository: ChequeRepository,
    private val executors: Executors
) : SingleUseCase<String, PrintZReportQuery>(executors) {

    override fun buildUseCase(params: PrintZReportQuery?): Single<String> {
        checkNotNull(params)

        // отчет сохраняется уже с одной печатью: копии увеличивают счетчик печатей
        val counted = if (params.isCopy) {
            // ignoreElement drops the counter value, so only completion or an error matters. A
            // failed increment means nothing is printed.
            chequeRepository.getAndIncrementZReportPrintCounter(params.zReport.id).ignoreElement()
        } else {
            Completable.complete()
        }

        return counted
            .andThen(printerManager.print(params.type) { print(params, this) })
            .observeOn(executors.useCaseExecutor.scheduler)
    }

    private fun print(params: PrintZReportQuery, printer: Printer): String {
        val zReport = params.zReport
        val extras: Cheque.Extras? = Gson().fromJson(zReport.extras, Cheque.Extras::class.java)

        printer.printHead(
            params.header, zReport.xReport.tokenInfo, extras,
            listOf(if (params.isCopy) "КОПИЯ Z-ОТЧЕТА" else "Z-ОТЧЕТ", NOT_PAYMENT_DOCUMENT),
            zReport.documentNumber, zReport.date, null
        )
        // The report date also serves as the shift close date row.
        printer.printReport(zReport.xReport, zReport.date)
        printer.printTail(zReport.id, params.footer)

        return "${zReport.javaClass.simpleName}-${zReport.documentNumber}"
    }
}
