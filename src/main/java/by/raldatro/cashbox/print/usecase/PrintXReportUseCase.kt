/*
 * Prints an X report after loading the cashbox credentials, then emits the report class name
 * joined to the report number with a hyphen. The credentials must load first because the seller
 * name and address come from them, so printing runs inside flatMap on that result.
 */
package by.raldatro.cashbox.print.usecase

import by.raldatro.cashbox.domain.printLines
import by.raldatro.cashbox.print.query.PrintXReportQuery
import by.raldatro.corelib.cashbox.pojo.cheque.Cheque
import by.raldatro.corelib.cashbox.pojo.token.CashboxCredentials
import by.raldatro.corelib.cashbox.printer.Printer
import by.raldatro.corelib.cashbox.printer.PrinterManager
import by.raldatro.corelib.cashbox.token.TokenRepository
import by.raldatro.corelib.domain.executor.Executors
import by.raldatro.corelib.domain.usecase.SingleUseCase

import io.reactivex.Single

import java.util.Date

import javax.inject.Inject

class PrintXReportUseCase @Inject constructor(
    private val tokenRepository: TokenRepository,
    private val printerManager: PrinterManager,
    private val executors: Executors
) : SingleUseCase<String, PrintXReportQuery>(executors) {

    override fun buildUseCase(params: PrintXReportQuery?): Single<String> {
        checkNotNull(params)

        return tokenRepository.getCredentials()
            .flatMap { creds -> printerManager.print(params.type) { print(params, creds, this) } }
            .observeOn(executors.useCaseExecutor.scheduler)
    }

    private fun print(params: PrintXReportQuery, creds: CashboxCredentials, printer: Printer): String {
        val xReport = params.xReport
        // продавец и адрес точки продаж из подтвержденных кабинетом данных, как в отправке X-отчета на почту
        val extras = Cheque.Extras(creds.sellerAddress.ifEmpty { null }, creds.sellerName.ifEmpty { null })

        printer.printHead(
            params.header, xReport.tokenInfo, extras,
            listOf(
                if (params.forShiftClosing) "X-ОТЧЕТ ПРИ ЗАКРЫТИИ СМЕНЫ" else "X-ОТЧЕТ",
                NOT_PAYMENT_DOCUMENT
            ),
            null, Date(), null
        )
        printer.printReport(xReport, null)
        // The report ends with the footer and a cut, with no id or QR tail.
        printer.printLines(params.footer, cut = true)

        return "${xReport.javaClass.simpleName}-${xReport.reportNumber}"
    }
}
