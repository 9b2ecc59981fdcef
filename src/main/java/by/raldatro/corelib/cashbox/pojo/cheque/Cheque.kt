/*
 * Defines the shared shape of every cheque: a Header with shift, cashier, token registration,
 * number, date, currency and an optional extras string, plus an id that defaults to null.
 */
package by.raldatro.corelib.cashbox.pojo.cheque

import by.raldatro.corelib.cashbox.pojo.currency.Currency
import by.raldatro.corelib.cashbox.pojo.token.TokenRegistrationInfo
import java.util.Date

abstract class Cheque(val header: Cheque.Header,
                      val id: String? = null) {

    data class Header(
            val shiftId: String,
            val cashierId: String,
            val tokenInfo: TokenRegistrationInfo,
            val number: Long,
            val date: Date,
            val currency: Currency,
            val extras: String? = null
    )
    /**
     * Open, so subclasses may extend the seller fields.
     */
    open class Extras(
            val sellerAddress: String?,
            val sellerName: String?
    )
}
