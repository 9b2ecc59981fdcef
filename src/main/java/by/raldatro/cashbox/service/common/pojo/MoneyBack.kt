/*
 * Holds a money-back cheque: the shared cheque header, one item wrapping sale item info, and sum,
 * cashless and cash totals.
 */
package by.raldatro.cashbox.service.common.pojo

import java.math.BigDecimal

data class MoneyBack(override val header: Cheque.Header, val item: Item, val totals: Totals) : Cheque(header) {
    data class Totals(val sum: BigDecimal, val cashlessSum: BigDecimal, val cashSum: BigDecimal)
    data class Item(val info: Sale.ItemInfo)
}
