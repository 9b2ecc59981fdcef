package by.raldatro.corelib.cashbox.pojo.rollback

import by.raldatro.corelib.cashbox.pojo.cardcheck.CardCheck
import by.raldatro.corelib.cashbox.pojo.cheque.Cheque
import java.math.BigDecimal

/**
 * Класс сторнирования чека на выдачу наличных
 * Cheque.id - идентификатор чека
 * parentNumber - идентификатор чека возврата
 * cardCheck - чек банковской карты
 */
class MoneybackRollback(
    header: Cheque.Header,
    val totals: Totals,
    val parentNumber: Long,
    val cardCheck: CardCheck? = null,
    id: String? = null
) : Cheque(header, id) {

    /**
     * Rebuilds the given rollback under a new id, keeping its header, totals and parentNumber.
     * cardCheck is not taken from the source: leaving it out gives null and drops any card check
     * the source had.
     */
    constructor(id: String, rollback: MoneybackRollback, cardCheck: CardCheck? = null) : this(
        header = rollback.header,
        totals = rollback.totals,
        parentNumber = rollback.parentNumber,
        cardCheck = cardCheck,
        id = id
    )

    /**
     * Класс суммарной информации по всем позициям документа (расходным операциям)
     * sum  - общая сумма выданных денежных средств
     * cashlessSum - общая сумма расчета по безналичному расчету
     * cashSum -  общая сумма расчета по расчету  наличными
     */
    data class Totals(val sum: BigDecimal, val cashlessSum: BigDecimal, val cashSum: BigDecimal)

}
