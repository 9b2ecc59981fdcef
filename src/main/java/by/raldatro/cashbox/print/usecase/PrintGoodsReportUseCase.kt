/*
 * Prints a goods report on the printer chosen by the query type and emits a short name string.
 * buildUseCase passes print to the printer manager as a lambda with a Printer receiver, then moves
 * the result onto the use-case scheduler. print lays out the shared document head, then one block
 * per currency group with its sales and returns totals, and cuts the paper at the end. Item rows
 * use the shared printItem layout.
 */
package by.raldatro.cashbox.print.usecase

import by.raldatro.cashbox.domain.discountName
import by.raldatro.cashbox.domain.pojo.goods.GoodsReport
import by.raldatro.cashbox.domain.printLines
import by.raldatro.cashbox.print.query.PrintGoodsReportQuery
import by.raldatro.corelib.cashbox.format
import by.raldatro.corelib.cashbox.pojo.cheque.Cheque
import by.raldatro.corelib.cashbox.pojo.printer.Align
import by.raldatro.corelib.cashbox.pojo.token.TokenRegistrationInfo
import by.raldatro.corelib.cashbox.prefs.PrefsRepository
import by.raldatro.corelib.cashbox.printer.Printer
import by.raldatro.corelib.cashbox.printer.PrinterManager
import by.raldatro.corelib.cashbox.sumByBigDecimal
import by.raldatro.corelib.domain.executor.Executors
import by.raldatro.corelib.domain.usecase.SingleUseCase

import io.reactivex.Single

import java.util.Date

import javax.inject.Inject

class PrintGoodsReportUseCase @Inject constructor(
    private val printerManager: PrinterManager,
    private val prefsRepository: PrefsRepository,
    private val executors: Executors
) : SingleUseCase<String, PrintGoodsReportQuery>(executors) {

    override fun buildUseCase(params: PrintGoodsReportQuery?): Single<String> {
        // A null query throws IllegalStateException right here, before any Single is built, rather
        // than arriving as an error event.
        checkNotNull(params)

        return printerManager
            .print(params.type) { print(params.report, this) }
            .observeOn(executors.useCaseExecutor.scheduler)
    }

    private fun print(report: GoodsReport, printer: Printer): String {
        // The head has no header lines and no document number. The date is the moment of printing,
        // and the cashier name comes from the opened shift parameters.
        printer.printHead(
            null,
            TokenRegistrationInfo(report.organizationName, report.unp, report.regNumber, report.address),
            Cheque.Extras(report.sellerAddress, report.sellerName),
            listOf("ОТЧЕТ ПО ТОВАРАМ", NOT_PAYMENT_DOCUMENT),
            null, Date(), prefsRepository.getOpenedShiftParams().cashier.name
        )

        report.groups.forEach { group ->
            printer.printHorizontalDivider()
            printer.printText("ВАЛЮТА ${group.currency.name}", align = Align.CENTER)
            // A group with neither sales nor returns still prints its divider and currency line.
            if (group.items.isNotEmpty()) {
                printer.printText("ПРОДАЖИ")
                printer.printItems(group.items)
                if (group.discount.signum() != 0) {
                    printer.printListItem(discountName(group.discount), "=${group.discount.abs().format()}")
                }
                // The total is the item sums minus the discount. Items of 10.00 and 5.00 with a
                // discount of 2.00 give 13.00, and a discount of -1.50 would give 16.50.
                val total = group.items.sumByBigDecimal { it.sum } - group.discount
                printer.printListItem("ИТОГО", "=${total.format()} ${group.currency.name}")
            }
            if (group.moneyBackItems.isNotEmpty()) {
                printer.printText("ВОЗВРАТЫ")
                printer.printItems(group.moneyBackItems)
                val total = group.moneyBackItems.sumByBigDecimal { it.sum }
                printer.printListItem("ИТОГО ВОЗВРАТ", "=${total.format()} ${group.currency.name}")
            }
        }
        printer.printHorizontalDivider()
        printer.printLines(null, cut = true)

        // Only the report's class name is returned, so every goods report print yields the same
        // string.
        return report.javaClass.simpleName
    }

    private fun Printer.printItems(items: List<GoodsReport.Item>) {
        items.forEachIndexed { index, item ->
            printItem(index + 1, item.id, item.name, item.amount, item.count, item.sum)
        }
    }
}
