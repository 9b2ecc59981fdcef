/*
 * Carries the data for one sale: payment totals by type, items, currency, discount, corrections
 * and an overage that defaults to zero.
 */
package by.raldatro.corelib.cashbox.sale.query

import by.raldatro.corelib.cashbox.pojo.currency.Currency
import by.raldatro.corelib.cashbox.pojo.sale.PaymentType
import by.raldatro.corelib.cashbox.pojo.sale.Sale
import by.raldatro.corelib.cashbox.pojo.sale.SumWithOverage
import java.math.BigDecimal

/**
 * Cashier ID, per-currency totals with overage for each payment type, and preDocId are optional
 * and default to null.
 */
data class SaleQuery(
        val paymentTotals: Map<PaymentType, BigDecimal>,
        val saleItems: List<Sale.Item>,
        val overage: BigDecimal = BigDecimal.ZERO,
        val currency: Currency,
        val discount: BigDecimal,
        val corrections: List<BigDecimal>,
        val cashierId: String? = null,
        val exPaymentTotals: Map<PaymentType, Map<Currency, SumWithOverage>>? = null,
        val preDocId: String? = null
)
