/*
 * A withdrawal cheque: a Cheque header plus one sum total, with an optional id handed to Cheque.
 */
package by.raldatro.corelib.cashbox.pojo.withdraw

import by.raldatro.corelib.cashbox.pojo.cheque.Cheque
import java.math.BigDecimal

class Withdraw(header: Cheque.Header, val totals: Totals, id: String? = null) : Cheque(header, id) {

    /**
     * Makes a copy under a new id that shares the original's header and totals objects.
     */
    constructor(id: String, withdraw: Withdraw) : this(withdraw.header, withdraw.totals, id)

    data class Totals(val sum: BigDecimal)
}
