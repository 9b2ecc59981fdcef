/*
 * A money-back cheque record: it holds a header, return totals, item info and an optional card
 * check, and passes the cancel flag and id to CancelableCheque. The secondary constructor rebuilds
 * an existing MoneyBack under a new id. Extras adds payment totals, keyed by payment type and
 * currency, to the seller data that Cheque.Extras keeps.
 */
package by.raldatro.corelib.cashbox.pojo.moneyback

import by.raldatro.corelib.cashbox.pojo.cardcheck.CardCheck
import by.raldatro.corelib.cashbox.pojo.cheque.CancelableCheque
import by.raldatro.corelib.cashbox.pojo.cheque.Cheque
import by.raldatro.corelib.cashbox.pojo.currency.Currency
import by.raldatro.corelib.cashbox.pojo.sale.PaymentType
import by.raldatro.corelib.cashbox.pojo.sale.Sale
import by.raldatro.corelib.cashbox.pojo.sale.SumWithOverage
import java.math.BigDecimal

class MoneyBack(
        header: Cheque.Header,
        val totals: Totals,
        val itemInfo: Sale.ItemInfo,
        canceled: Boolean = false,
        val cardCheck: CardCheck? = null,
        id: String? = null
) : CancelableCheque(canceled, header, id) {

    /**
     * Copies header, totals, item info and canceled from moneyBack, but not its card check: the
     * result's cardCheck is null unless one is passed here.
     */
    constructor(
            id: String,
            moneyBack: MoneyBack,
            cardCheck: CardCheck? = null
    ) : this(
            moneyBack.header,
            moneyBack.totals,
            moneyBack.itemInfo,
            moneyBack.canceled,
            cardCheck,
            id
    )

    data class Totals(
            val sum: BigDecimal,
            val cashlessSum: BigDecimal,
            val cashSum: BigDecimal
    )

    /**
     * exPaymentTotals may be null; when present, each payment type maps to its sums per currency.
     */
    class Extras(
            sellerAddress: String?,
            sellerName: String?,
            val exPaymentTotals: Map<PaymentType, Map<Currency, SumWithOverage>>?
    ) : Cheque.Extras(sellerAddress, sellerName)
}
