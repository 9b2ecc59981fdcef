/*
 * Holds the event type carrying cashbox info after that info changes.
 */
package by.raldatro.cashbox.domain

import by.raldatro.corelib.cashbox.pojo.CashboxInfo

object DomainEvents {

    class CashboxInfoChangedEvent(val cashboxInfo: CashboxInfo)

}
