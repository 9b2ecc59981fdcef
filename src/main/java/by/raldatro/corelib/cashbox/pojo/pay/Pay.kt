/*
 * A payment cheque holding a header and one total sum, with the cancel flag and id passed to
 * CancelableCheque; the secondary constructor copies header, totals and canceled from an existing
 * Pay under a new id.
 */
package by.raldatro.corelib.cashbox.pojo.pay

import by.raldatro.corelib.cashbox.pojo.cheque.CancelableCheque
import by.raldatro.corelib.cashbox.pojo.cheque.Cheque
import java.math.BigDecimal

class Pay(
        header: Cheque.Header,
        val totals: Totals,
        canceled: Boolean = false,
        id: String? = null
) : CancelableCheque(canceled, header, id) {

    constructor(
            id: String,
            pay: Pay
    ) : this(
            pay.header,
            pay.totals,
            pay.canceled,
            id
    )

    data class Totals(
            val sum: BigDecimal
    )
}
