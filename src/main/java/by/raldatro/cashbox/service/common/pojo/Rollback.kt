/*
 * Holds a rollback cheque: the header, an item naming its parent number, and sale totals.
 */
package by.raldatro.cashbox.service.common.pojo

data class Rollback(override val header: Cheque.Header,
                    val item: Item,
                    val totals: Sale.Totals) : Cheque(header) {
    data class Item(val parentNumber: Long)
}
