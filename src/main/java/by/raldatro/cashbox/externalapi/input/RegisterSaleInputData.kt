package by.raldatro.cashbox.externalapi.input

import by.raldatro.corelib.cashbox.pojo.currency.Currency
import by.raldatro.corelib.cashbox.pojo.printer.PrintLine
import by.raldatro.corelib.cashbox.pojo.sale.PaymentType
import by.raldatro.corelib.cashbox.pojo.sale.Sale
import by.raldatro.corelib.cashbox.pojo.sale.SumWithOverage
import java.math.BigDecimal

/**
 * [items] - информация о проданных товарах
 * [paymentMethods] - тип платежа
 * [discount] - скидка на чек
 * [overage] - Наценка на Чек
 * [currency] - iso код валюты
 * [cashierId] - ИД кассира для операции
 */
data class RegisterSaleInputData(
		val items: List<Sale.Item>,
		val corrections: List<BigDecimal>?,
		val paymentMethods: Map<PaymentType, BigDecimal>,
		val discount: BigDecimal?,
		val overage: BigDecimal?,
		val currency: Currency,
		val cashierId: String? = null,
		val header: List<PrintLine>? = null,
		val footer: List<PrintLine>? = null,
		val exPaymentMethods: Map<PaymentType, Map<Currency, SumWithOverage>>? = null,
		val preDocId: String? = null
)
