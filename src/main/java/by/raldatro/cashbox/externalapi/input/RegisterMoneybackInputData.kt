package by.raldatro.cashbox.externalapi.input

import by.raldatro.corelib.cashbox.pojo.currency.Currency
import by.raldatro.corelib.cashbox.pojo.printer.PrintLine
import by.raldatro.corelib.cashbox.pojo.sale.PaymentType
import by.raldatro.corelib.cashbox.pojo.sale.Sale
import by.raldatro.corelib.cashbox.pojo.sale.SumWithOverage
import java.math.BigDecimal

/**
 * [info] - информация о продаваемом товаре
 * [paymentMethods] - тип платежа
 * [currency] - iso код валюты
 * [rrn] - RRN для оплаты картой
 */
data class RegisterMoneybackInputData(
		val info: Sale.ItemInfo,
		val paymentMethods: Map<PaymentType, BigDecimal>,
		val currency: Currency,
		val rrn: String? = null,
		val cashierId: String? = null,
		val printInfo: List<PrintLine>? = null,
		val header: List<PrintLine>? = null,
		val footer: List<PrintLine>? = null,
		val exPaymentMethods: Map<PaymentType, Map<Currency, SumWithOverage>>? = null
)
