/*
 * Describes a cash shift with its parameters, opening date, number and cash-in amounts.
 */
package by.raldatro.corelib.cashbox.pojo.token

import by.raldatro.corelib.cashbox.pojo.Cashier
import by.raldatro.corelib.cashbox.pojo.currency.Amount
import java.util.Date

data class Shift(val params: Params,
                 val openDate: Date,
                 val number: Long,
                 val cashIns:List<Amount>) {
    /**
     * Changing the mutable token serial also changes the generated equals and hashCode results for
     * Params.
     */
    data class Params(val shiftId: String,
                      val cashier: Cashier,
                      var shiftTokenSerialNumber: String)
}
