package by.raldatro.corelib.cashbox.pojo.rollback

import by.raldatro.corelib.cashbox.pojo.cheque.Cheque
import java.math.BigDecimal

/**
 * Класс сторнирования чека на внесение наличных
 * Cheque.id - идентификатор чека
 * parentNumber - идентификатор чека возврата
 */
class PayRollback(
    header: Cheque.Header,
    val totals: Totals,
    val parentNumber: Long,
    id: String? = null
) : Cheque(header, id) {

    /**
     * Rebuilds payRollback under the given id, keeping its header, totals and parentNumber. This
     * class has no card check, so nothing else carries over.
     */
    constructor(id: String, payRollback: PayRollback) : this(
        header = payRollback.header,
        totals = payRollback.totals,
        parentNumber = payRollback.parentNumber,
        id = id
    )

    /**
     * Класс суммарной информации по всем позициям документа
     * sum  - общая сумма внесенных денежных средств
     */
    data class Totals(val sum: BigDecimal)
}
