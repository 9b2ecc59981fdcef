/*
 * Prints a deposit, withdrawal, money-back or rollback document on a printer and returns a short
 * label for it. buildUseCase passes print to printerManager.print for the printer chosen by
 * params.type, then moves the result onto the use-case scheduler. print sets the sum, title and
 * entry label from the cheque's runtime type. It then prints the head, a body for that type, the
 * query's extra lines and the tail. The money-back and rollback bodies read optional per-payment
 * totals from the header's JSON extras; when those totals are absent, they print the fixed cash,
 * cashless and other sums instead.
 */
package by.raldatro.cashbox.print.usecase

import by.raldatro.cashbox.domain.discountName
import by.raldatro.cashbox.domain.printLines
import by.raldatro.cashbox.domain.printTotals
import by.raldatro.cashbox.print.query.PrintBalanceChangeQuery
import by.raldatro.corelib.cashbox.format
import by.raldatro.corelib.cashbox.pojo.cheque.Cheque
import by.raldatro.corelib.cashbox.pojo.deposit.Deposit
import by.raldatro.corelib.cashbox.pojo.moneyback.MoneyBack
import by.raldatro.corelib.cashbox.pojo.rollback.Rollback
import by.raldatro.corelib.cashbox.pojo.sale.PaymentType
import by.raldatro.corelib.cashbox.pojo.withdraw.Withdraw
import by.raldatro.corelib.cashbox.printer.Printer
import by.raldatro.corelib.cashbox.printer.PrinterManager
import by.raldatro.corelib.domain.executor.Executors
import by.raldatro.corelib.domain.usecase.SingleUseCase

import com.google.gson.Gson

import io.reactivex.Single

import java.math.BigDecimal

import javax.inject.Inject

class PrintBalanceChangeUseCase @Inject constructor(
    private val printerManager: PrinterManager,
    private val executors: Executors
) : SingleUseCase<String, PrintBalanceChangeQuery>(executors) {

    override fun buildUseCase(params: PrintBalanceChangeQuery?): Single<String> {
        // A null query throws IllegalStateException here, so no print job is started without one.
        checkNotNull(params)

        // The lambda passes its receiver, the printer, to print, and the String that print returns
        // becomes the Single's value.
        return printerManager
            .print(params.type) { print(params, this) }
            .observeOn(executors.useCaseExecutor.scheduler)
    }

    private fun print(
        params: PrintBalanceChangeQuery,
        printer: Printer
    ): String {
        // Kotlin allows these vals to be declared without values only because every branch of the
        // following when assigns all three or throws.
        val sum: BigDecimal
        val title: String
        val docType: String

        val cheque = params.cheque

        val tokenInfo = cheque.header.tokenInfo

        // Any cheque type other than these four throws a plain Exception before anything is
        // printed.
        when (cheque) {
            is Deposit -> {
                sum = cheque.totals.sum
                title = (if (params.isCopy) "КОПИЯ ДОКУМЕНТА" else "ДОКУМЕНТ") + " РЕГИСТРАЦИИ ОПЕРАЦИИ ВНЕСЕНИЯ"
                docType = "ВНЕСЕНИЕ"
            }
            is Withdraw -> {
                sum = cheque.totals.sum
                title = (if (params.isCopy) "КОПИЯ ДОКУМЕНТА" else "ДОКУМЕНТ") + " РЕГИСТРАЦИИ ОПЕРАЦИИ ИЗЪЯТИЯ"
                docType = "ИЗЪЯТИЕ"
            }
            is MoneyBack -> {
                sum = cheque.itemInfo.amount
                title = (if (params.isCopy) "КОПИЯ ДОКУМЕНТА" else "ДОКУМЕНТ") + " ВОЗВРАТА ДЕНЕЖНЫХ СРЕДСТВ"
                // Money-back and rollback leave docType empty because their own bodies print their
                // lines, and sum and docType are used only in the single list-item branch below.
                docType = ""
            }
            is Rollback -> {
                sum = cheque.totals.sum
                title = (if (params.isCopy) "КОПИЯ ДОКУМЕНТА" else "ДОКУМЕНТ") + " АННУЛИРОВАНИЯ"
                docType = ""
            }
            else -> throw Exception()
        }

        // Gson returns null for null JSON, so extras may be null and is passed to printHead as
        // nullable.
        val extras: Cheque.Extras? = Gson().fromJson(
            cheque.header.extras,
            Cheque.Extras::class.java
        )

        printer.printHead(
            params.header, tokenInfo, extras, listOf(title, NOT_PAYMENT_DOCUMENT),
            cheque.header.number, cheque.header.date, cheque.header.cashierId
        )

        when (cheque) {
            is MoneyBack -> printer.moneyBackBody(cheque)
            is Rollback -> printer.rollbackBody(cheque)
            else -> printer.printListItem(
                docType,
                "=${sum.format()} ${cheque.header.currency.name}"
            )
        }

        printer.printLines(params.printInfo)
        printer.printEmptyLines(1, 10)

        // If the cheque has no id, this throws after the head and body have already been printed.
        printer.printTail(checkNotNull(cheque.id), params.footer)

        // For example, a Deposit numbered 15 gives "Deposit-15".
        return "${cheque.javaClass.simpleName}-${cheque.header.number}"
    }

    private fun Printer.moneyBackBody(cheque: MoneyBack) {
        val currency = cheque.header.currency.name
        // With amount 10.00, quantity 3 and total 27.00, subTotal is 30.00 and discount is 3.00,
        // which is printed as its absolute value under the label from discountName.
        val subTotal = cheque.itemInfo.amount.multiply(cheque.itemInfo.quantity)
        val discount = subTotal.subtract(cheque.totals.sum)
        printItem(1, cheque.itemInfo.id, cheque.itemInfo.productName, cheque.itemInfo.amount, cheque.itemInfo.quantity, subTotal)
        // compareTo is used rather than equals because BigDecimal equals also compares scale, so
        // 0.00 would not count as zero.
        if (discount.compareTo(BigDecimal.ZERO) != 0) {
            printListItem(
                discountName(discount),
                "=${discount.abs().format()}"
            )
        }
        printLines(cheque.itemInfo.printInfo)

        printEmptyLines(1, 10)

        val extras: MoneyBack.Extras? = Gson().fromJson(
            cheque.header.extras,
            MoneyBack.Extras::class.java
        )

        // When extras is null or has no exPaymentTotals, the fixed totals are used, and the total
        // line here has no currency suffix.
        val payments = extras?.exPaymentTotals
        if (payments == null) {
            printListItem("ИТОГО ВОЗВРАТ", "=${cheque.totals.sum.format()}")
            // Cash and cashless lines appear only for sums above zero.
            if (cheque.totals.cashSum > BigDecimal.ZERO) {
                printListItem(
                    "НАЛИЧНЫЕ",
                    "=${cheque.totals.cashSum.format()} $currency"
                )
            }
            if (cheque.totals.cashlessSum > BigDecimal.ZERO) {
                printListItem(
                    "БЕЗНАЛИЧНЫЕ",
                    "=${cheque.totals.cashlessSum.format()} $currency"
                )
            }
        } else {
            printListItem(
                "ИТОГО ВОЗВРАТ",
                "=${cheque.totals.sum.format()} $currency"
            )
            // Money-back prints per-payment lines only for cash and card.
            printTotals(payments, PaymentType.CASH, "НАЛИЧНЫЕ")
            printTotals(payments, PaymentType.CARD, "БЕЗНАЛИЧНЫЕ")
        }
    }

    private fun Printer.rollbackBody(cheque: Rollback) {
        // parentNumber is the number of the document being cancelled.
        printText("АННУЛИРОВАННЫЙ ДОК. №${cheque.parentNumber}")
        val currency = cheque.header.currency.name
        val extras: Rollback.Extras? = Gson().fromJson(
            cheque.header.extras,
            Rollback.Extras::class.java
        )
        val payments = extras?.exPaymentTotals
        // This is the same fallback as for money-back, with an added line for otherSum.
        if (payments == null) {
            printListItem("СУММА АННУЛИРОВАНИЯ", "=${cheque.totals.sum.format()}")
            if (cheque.totals.cashSum > BigDecimal.ZERO) {
                printListItem(
                    "НАЛИЧНЫЕ",
                    "=${cheque.totals.cashSum.format()} $currency"
                )
            }
            if (cheque.totals.cashlessSum > BigDecimal.ZERO) {
                printListItem(
                    "БЕЗНАЛИЧНЫЕ",
                    "=${cheque.totals.cashlessSum.format()} $currency"
                )
            }
            if (cheque.totals.otherSum > BigDecimal.ZERO) {
                printListItem(
                    "ДРУГОЕ",
                    "=${cheque.totals.otherSum.format()} $currency"
                )
            }
        } else {
            printListItem(
                "СУММА АННУЛИРОВАНИЯ",
                "=${cheque.totals.sum.format()} $currency"
            )
            printTotals(payments, PaymentType.CASH, "НАЛИЧНЫЕ")
            printTotals(payments, PaymentType.CARD, "БЕЗНАЛИЧНЫЕ")
            // Rollback also prints OTHER payments, which money-back does not.
            printTotals(payments, PaymentType.OTHER, "ДРУГОЕ")
        }
    }
}
