/*
 * Models a deposit as a cheque whose totals hold a single sum.
 */
package by.raldatro.corelib.cashbox.pojo.deposit

import by.raldatro.corelib.cashbox.pojo.cheque.Cheque
import java.math.BigDecimal

class Deposit(
        header: Cheque.Header,
        val totals: Totals,
        id: String? = null
) : Cheque(header, id) {

    /**
     * Copies another deposit's header and totals under the given id.
     */
    constructor(id: String, deposit: Deposit) : this(deposit.header, deposit.totals, id)

    data class Totals(val sum: BigDecimal)
}
