/*
 * Event reporting a pre-document's state code, optional error text and amount.
 */
package by.raldatro.cashbox.domain.qr.epos

import by.raldatro.corelib.cashbox.pojo.currency.Amount

data class EposStateEvent(val preDocId: Long, val state: Int, val errorText: String?, val amount: Amount) : EposEvent()
