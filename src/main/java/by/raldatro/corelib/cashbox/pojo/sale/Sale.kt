/*
 * Models a sale cheque: its line items, a subtotal sum and discount, totals split by cash,
 * cashless and other payment, an optional card check and a list of correction amounts. Sale
 * extends CancelableCheque and passes its canceled flag, header and id to it. These default to not
 * canceled and a null id. Each Item wraps an ItemInfo. Extras adds payment totals per payment type
 * and currency to the base cheque extras.
 */
package by.raldatro.corelib.cashbox.pojo.sale

import by.raldatro.corelib.cashbox.pojo.cardcheck.CardCheck
import by.raldatro.corelib.cashbox.pojo.cheque.CancelableCheque
import by.raldatro.corelib.cashbox.pojo.cheque.Cheque
import by.raldatro.corelib.cashbox.pojo.currency.Currency
import by.raldatro.corelib.cashbox.pojo.printer.PrintLine
import java.math.BigDecimal

class Sale constructor(
        header: Cheque.Header,
        val items: List<Item>,
        val subTotals: SubTotals,
        val totals: Totals,
        canceled: Boolean = false,
        val cardCheck: CardCheck? = null,
        val corrections: List<BigDecimal> = emptyList(),
        id: String? = null
) : CancelableCheque(canceled, header, id) {

    // Copies the given sale under a new id, replacing its card check
    constructor(
            id: String,
            sale: Sale,
            cardCheck: CardCheck? = null
    ) : this(
            sale.header,
            sale.items,
            sale.subTotals,
            sale.totals,
            sale.canceled,
            cardCheck,
            sale.corrections,
            id
    )

    /**
     * amount defaults to zero and printInfo to null, so callers may leave out both.
     */
    data class ItemInfo(
            val type: Int,
            val id: Long,
            val productName: String,
            val quantity: BigDecimal,
            val amount: BigDecimal = BigDecimal.ZERO,
            val printInfo: List<PrintLine>? = null
    )

    data class Item(
            val info: ItemInfo,
            val sum: BigDecimal,
            val discount: BigDecimal,
            val vat: BigDecimal? = null
    )

    data class SubTotals(
            val sum: BigDecimal,
            val discount: BigDecimal
    )

    /**
     * Holds the grand sum beside its cashless, cash and other shares; overage defaults to zero.
     */
    data class Totals(
            val sum: BigDecimal,
            val cashlessSum: BigDecimal,
            val cashSum: BigDecimal,
            val otherSum: BigDecimal,
            val overage: BigDecimal = BigDecimal.ZERO
    )

    /**
     * exPaymentTotals is keyed first by payment type and then by currency; seller address and name
     * go to Cheque.Extras.
     */
    class Extras(
            sellerAddress: String?,
            sellerName: String?,
            val exPaymentTotals: Map<PaymentType, Map<Currency, SumWithOverage>>?,
            val preDocId: String?
    ): Cheque.Extras(sellerAddress, sellerName)
}
