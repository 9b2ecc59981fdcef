/*
 * Shared layout helpers that the print use cases call on a Printer. They cover the document head,
 * a tail with the document id as text and QR code, a single item row, and the X/Z report counters.
 * Each use case calls printHead first, then its body, and ends either with printTail or with its
 * own footer printing. NOT_PAYMENT_DOCUMENT is the title line added to reports and cheque copies.
 */
package by.raldatro.cashbox.print.usecase

import by.raldatro.cashbox.domain.printLines
import by.raldatro.corelib.cashbox.format
import by.raldatro.corelib.cashbox.pojo.cheque.Cheque
import by.raldatro.corelib.cashbox.pojo.printer.Align
import by.raldatro.corelib.cashbox.pojo.printer.PrintLine
import by.raldatro.corelib.cashbox.pojo.printer.Size
import by.raldatro.corelib.cashbox.pojo.printer.TextParams
import by.raldatro.corelib.cashbox.pojo.report.XReport
import by.raldatro.corelib.cashbox.pojo.token.TokenRegistrationInfo
import by.raldatro.corelib.cashbox.printer.Printer

import java.math.BigDecimal
import java.util.Date
import java.util.Locale

internal const val NOT_PAYMENT_DOCUMENT = "НЕ ЯВЛЯЕТСЯ ПЛАТЕЖНЫМ ДОКУМЕНТОМ"

/**
 * Шапка документа: строки заголовка, организация, продавец, адрес, УНП/РЕГ№, название, номер и дата, кассир
 */
internal fun Printer.printHead(
    header: List<PrintLine>?,
    tokenInfo: TokenRegistrationInfo,
    extras: Cheque.Extras?,
    title: List<String>,
    number: Long?,
    date: Date,
    cashier: String?
) {
    printLines(header, false, true)

    // The organization, seller name and address are uppercased with the default locale. The seller
    // name line appears only when extras carry a seller name.
    printText(tokenInfo.organizationName.uppercase(Locale.getDefault()), align = Align.CENTER)
    extras?.sellerName?.let { printText(it.uppercase(Locale.getDefault()), align = Align.CENTER) }
    // A seller address from extras replaces the token's registered address. With null extras or a
    // null seller address, the token address is printed.
    printText((extras?.sellerAddress ?: tokenInfo.address).uppercase(Locale.getDefault()), align = Align.CENTER)

    printEmptyLines(1, 10)
    printListItem(
        "УНП ${tokenInfo.unp}",
        "РЕГ№ ${tokenInfo.regNumber}",
        textParams = TextParams(size = Size.SMALL)
    )
    printEmptyLines(1, 10)

    title.forEach { printText(it, align = Align.CENTER) }

    printEmptyLines(1, 10)
    // A null number gives an empty label next to the date, so the date row is still printed.
    printListItem(number?.let { "№$it" } ?: "", date.format())
    // The cashier row is skipped entirely when cashier is null, as the X and Z report use cases
    // pass it.
    cashier?.let { printListItem("КАССИР", it.uppercase(Locale.getDefault())) }
    printEmptyLines(1, 10)
}

/**
 * Уникальный идентификатор документа с QR-кодом, затем подвал и отрез
 */
internal fun Printer.printTail(id: String, footer: List<PrintLine>?) {
    // The same uppercased id feeds both the text line and the QR code, so the two always match.
    val chequeId = id.uppercase(Locale.getDefault())
    printText("УИ:$chequeId", align = Align.CENTER)
    printEmptyLines(1, 12)
    printQR(chequeId)
    printEmptyLines(1, 5)

    printLines(footer, cut = true)
}

/**
 * Товар: код и наименование (или номер позиции и наименование), цена * количество = сумма
 */
internal fun Printer.printItem(position: Int, id: Long, name: String, price: BigDecimal, quantity: BigDecimal, sum: BigDecimal) {
    val itemName = if (name.isEmpty()) "БЕЗ НАИМЕНОВАНИЯ" else name.uppercase(Locale.getDefault())
    // A non-zero id goes on its own line above the name. An id of 0 falls back to the position
    // prefix, so position 2 with the name milk prints as 2 MILK.
    if (id != 0L) {
        printText(id.toString())
        printText(itemName)
    } else {
        printText("$position $itemName")
    }
    // The sum is taken as passed in and is not computed here from price and quantity.
    printListItem("${price.format()} * ${quantity.format(3, 3)}", "=${sum.format()}")
}

/**
 * Счетчики X- и Z-отчета: касса, смена, продажи и по каждой валюте суммы операций
 */
internal fun Printer.printReport(report: XReport, closeDate: Date?) {
    printListItem("КАССА", report.cashRegisterId.toString())
    printListItem("ОТЧЕТ №", report.reportNumber.toString())
    printListItem("СМЕНА ОТКРЫТА", report.shiftOpenDate.format())
    // Only the Z report passes a close date. The X report passes null, so this row is skipped.
    closeDate?.let { printListItem("СМЕНА ЗАКРЫТА", it.format()) }
    printListItem("ЧЕКОВ ПРОДАЖИ", report.salesCount.toString())
    printListItem("ПЕРВЫЙ ЧЕК №", report.firstSaleNumber.toString())
    printListItem("ПОСЛЕДНИЙ ЧЕК №", report.lastSaleNumber.toString())

    report.reportCounters.forEach { c ->
        printHorizontalDivider()
        printText("ВАЛЮТА ${c.currency.name}", align = Align.CENTER)
        // Each currency prints all 14 rows, zeros included. The four rows without a count pass
        // null as printListItem's third argument: the cash and cashless breakdown, cash in the
        // register, and balance. The leading space indents the cash and cashless rows under sales.
        listOf(
            Triple("ПРОДАЖИ", c.saleCount, c.saleSum),
            Triple(" НАЛИЧНЫМИ", null, c.saleCashSum),
            Triple(" БЕЗНАЛИЧНЫМИ", null, c.saleCashlessSum),
            Triple("ВОЗВРАТЫ", c.moneyBackCount, c.moneyBackSum),
            Triple("ВНЕСЕНИЯ", c.depositCount, c.depositSum),
            Triple("ИЗЪЯТИЯ", c.withdrawCount, c.withdrawSum),
            Triple("ОТМЕНЫ", c.cancelCount, c.cancelSum),
            Triple("АННУЛИРОВАНИЯ", c.rollbackCount, c.rollbackSum),
            Triple("КОРРЕКЦИИ", c.correctionCount, c.correctionSum),
            Triple("ПЛАТЕЖИ", c.payCount, c.paySum),
            Triple("АННУЛ.ПЛАТЕЖ.", c.payRollbackCount, c.payRollbackSum),
            Triple("АННУЛ.ВОЗВР.", c.moneybackRollbackCount, c.moneybackRollbackSum),
            Triple("НАЛИЧНЫЕ В КАССЕ", null, c.cashIn),
            Triple("БАЛАНС", null, c.incomeBalance)
        ).forEach { (label, count, sum) ->
            printListItem(label, "=${sum.format()}", count?.toString())
        }
    }
    printHorizontalDivider()
    printEmptyLines(1, 10)
}
