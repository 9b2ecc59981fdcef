/*
 * Prints a sales cheque or its copy and emits the sale class name joined to the cheque number.
 * print lays out the shared head with a title that depends on the copy and cancel flags. It then
 * prints each item with its own discount and extra lines, an optional cheque-level discount, the
 * bold total, payments, corrections and any card terminal receipt. It finishes with the shared
 * tail, which carries the sale id and its QR code.
 */
package by.raldatro.cashbox.print.usecase

import by.raldatro.cashbox.domain.discountName
import by.raldatro.cashbox.domain.printLines
import by.raldatro.cashbox.domain.printTotals
import by.raldatro.cashbox.print.query.PrintSaleQuery
import by.raldatro.corelib.cashbox.format
import by.raldatro.corelib.cashbox.pojo.printer.Align
import by.raldatro.corelib.cashbox.pojo.printer.Size
import by.raldatro.corelib.cashbox.pojo.printer.TextParams
import by.raldatro.corelib.cashbox.pojo.sale.PaymentType
import by.raldatro.corelib.cashbox.pojo.sale.Sale
import by.raldatro.corelib.cashbox.prefs.PrefsRepository
import by.raldatro.corelib.cashbox.printer.Printer
import by.raldatro.corelib.cashbox.printer.PrinterManager
import by.raldatro.corelib.cashbox.sumByBigDecimal
import by.raldatro.corelib.domain.executor.Executors
import by.raldatro.corelib.domain.usecase.SingleUseCase

import com.google.gson.Gson

import io.reactivex.Single

import java.math.BigDecimal

import javax.inject.Inject

class PrintSalesChequeUseCase @Inject constructor(
    private val printerManager: PrinterManager,
    private val executors: Executors,
    @Suppress("UNUSED_PARAMETER") prefsRepository: PrefsRepository
) : SingleUseCase<String, PrintSaleQuery>(executors) {

    override fun buildUseCase(params: PrintSaleQuery?): Single<String> {
        checkNotNull(params)

        return printerManager
            .print(params.type) { print(params, this) }
            .observeOn(executors.useCaseExecutor.scheduler)
    }

    private fun print(params: PrintSaleQuery, printer: Printer): String {
        val sale = params.sale
        val header = sale.header
        // Extras are JSON text in the sale header, parsed with a new Gson instance each time. The
        // result may be null, and it is then passed on as null extras to printHead and to the
        // payment section.
        val extras: Sale.Extras? = Gson().fromJson(header.extras, Sale.Extras::class.java)

        val title = if (params.isCopy) {
            listOf("КОПИЯ ПЛАТЕЖНОГО ДОКУМЕНТА", NOT_PAYMENT_DOCUMENT)
        } else {
            listOf("ПЛАТЕЖНЫЙ ДОКУМЕНТ")
        }
        printer.printHead(
            params.header, header.tokenInfo, extras,
            if (sale.canceled) title + "АННУЛИРОВАН" else title,
            header.number, header.date, header.cashierId
        )

        sale.items.forEachIndexed { index, item ->
            printer.printItem(index + 1, item.info.id, item.info.productName, item.info.amount, item.info.quantity, item.sum)
            printer.printDiscount(item.discount)
            printer.printLines(item.info.printInfo)
        }
        printer.printEmptyLines(1, 10)

        // скидка/надбавка на весь чек сверх скидок по товарам
        val saleDiscount = sale.subTotals.discount - sale.items.sumByBigDecimal { it.discount }
        if (saleDiscount.signum() != 0) {
            printer.printListItem("ПОДЫТОГ", "=${sale.subTotals.sum.format()}")
            printer.printDiscount(saleDiscount)
        }

        val currency = header.currency.name
        printer.printListItem(
            "ИТОГО",
            "=${sale.totals.sum.format()} $currency",
            textParams = TextParams(isBold = true)
        )

        val payments = extras?.exPaymentTotals
        // Without payment totals in extras, the four sums come from the sale totals and only
        // positive ones print. A cash-only sale with no change therefore shows a single line.
        if (payments == null) {
            listOf(
                "НАЛИЧНЫЕ" to sale.totals.cashSum,
                "БЕЗНАЛИЧНЫЕ" to sale.totals.cashlessSum,
                "ДРУГОЕ" to sale.totals.otherSum,
                "СДАЧА" to sale.totals.overage
            )
                .filter { it.second.signum() > 0 }
                .forEach { (label, sum) -> printer.printListItem(label, "=${sum.format()} $currency") }
        } else {
            // When extras carry payment totals, printTotals prints one section per payment type
            // from that list.
            printer.printTotals(payments, PaymentType.CASH, "НАЛИЧНЫЕ")
            printer.printTotals(payments, PaymentType.CARD, "БЕЗНАЛИЧНЫЕ")
            printer.printTotals(payments, PaymentType.OTHER, "ДРУГОЕ")
        }

        sale.corrections.forEach { printer.printListItem("КОРРЕКЦИЯ", "=${it.format()}") }

        // The receipt is printed only when both the card check and its receipt text are present.
        sale.cardCheck?.receipt?.let { receipt ->
            printer.printEmptyLines(1, 10)
            receipt.lines().forEach {
                printer.printText(it, TextParams(size = Size.SMALL), Align.CENTER)
            }
        }
        printer.printEmptyLines(1, 10)

        // A null sale id throws IllegalStateException here.
        printer.printTail(checkNotNull(sale.id), params.footer)

        return "${sale.javaClass.simpleName}-${header.number}"
    }

    /**
     * A zero amount prints nothing. Otherwise the sign goes to discountName and only the magnitude
     * is printed.
     */
    private fun Printer.printDiscount(discount: BigDecimal) {
        if (discount.signum() != 0) {
            printListItem(discountName(discount), "=${discount.abs().format()}")
        }
    }
}
