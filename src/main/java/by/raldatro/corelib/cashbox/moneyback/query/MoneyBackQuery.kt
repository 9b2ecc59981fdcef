/*
 * Carries the inputs of a money-back operation: payment totals by type, item info and currency,
 * plus an optional rrn, cashier id and per-currency totals with overage.
 */
package by.raldatro.corelib.cashbox.moneyback.query

import by.raldatro.corelib.cashbox.pojo.currency.Currency
import by.raldatro.corelib.cashbox.pojo.sale.PaymentType
import by.raldatro.corelib.cashbox.pojo.sale.Sale
import by.raldatro.corelib.cashbox.pojo.sale.SumWithOverage

import java.math.BigDecimal

data class MoneyBackQuery (
        val paymentTotals: Map<PaymentType, BigDecimal>,
        val itemInfo: Sale.ItemInfo,
        val currency: Currency,
        val rrn: String? = null,
        val cashierId: String? = null,
        val exPaymentTotals: Map<PaymentType, Map<Currency, SumWithOverage>>? = null
)
