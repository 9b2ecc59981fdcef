package by.raldatro.corelib.cashbox.pojo.rollback

import by.raldatro.corelib.cashbox.pojo.cardcheck.CardCheck
import by.raldatro.corelib.cashbox.pojo.cheque.Cheque
import by.raldatro.corelib.cashbox.pojo.currency.Currency
import by.raldatro.corelib.cashbox.pojo.sale.PaymentType
import by.raldatro.corelib.cashbox.pojo.sale.SumWithOverage
import java.math.BigDecimal

/**
 * Основной класс возврата чека
 * Cheque.id - идентификатор чека
 * parentNumber - идентификатор чека возврата
 * cardCheck - чек банковской карты
 */
class Rollback(
    header: Cheque.Header,
    val totals: Totals,
    val parentNumber: Long,
    val cardCheck: CardCheck? = null,
    id: String? = null
) : Cheque(header, id) {

    /**
     * Rebuilds the given rollback under the id passed in, keeping its header, totals and
     * parentNumber. cardCheck comes only from the argument, never from the source rollback.
     * Calling without it gives null even when rollback.cardCheck was set, so pass
     * rollback.cardCheck explicitly to keep it.
     */
    constructor(id: String, rollback: Rollback, cardCheck: CardCheck? = null) : this(
        header = rollback.header,
        totals = rollback.totals,
        parentNumber = rollback.parentNumber,
        cardCheck = cardCheck,
        id = id
    )

    /**
     * Класс суммарной информации по позициям документа (возвратам покупки)
     * sum - суммарная сумма
     * cashlessSum - cумма, оплаченная безналичным расчетом
     * cashSum - сумма, оплаченная наличными
     * otherSum - сумма оплаченная в иной форме
     */
    data class Totals(
        val sum: BigDecimal,
        val cashlessSum: BigDecimal,
        val cashSum: BigDecimal,
        val otherSum: BigDecimal
    )

    /**
     *  Класс, включающий информацию о продажах в разбивке по валютам, с указанием сумм возврата продажи.
     */
    class Extras(
        sellerAddress: String?,
        sellerName: String?,
        val exPaymentTotals: Map<PaymentType, Map<Currency, SumWithOverage>>?
    ) : Cheque.Extras(sellerAddress, sellerName)
}
