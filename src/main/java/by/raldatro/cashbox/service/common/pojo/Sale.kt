/*
 * Holds a sale cheque as immutable data: the header passed to Cheque, line items, totals split
 * into cashless, cash and other sums, a subtotal with discount, an overage and correction amounts.
 */
package by.raldatro.cashbox.service.common.pojo

import java.math.BigDecimal

data class Sale(
    override val header: Cheque.Header,
    val items: List<Item>,
    val totals: Totals,
    val subTotals: SubTotals,
    val overage: BigDecimal,
    val corrections: List<BigDecimal>
) : Cheque(header) {

    data class Totals(
        val sum: BigDecimal,
        val cashlessSum: BigDecimal,
        val cashSum: BigDecimal,
        val otherSum: BigDecimal
    )

    data class SubTotals(
        val sum: BigDecimal,
        val discount: BigDecimal
    )

    data class ItemInfo(
        val type: Int,
        val id: Long,
        val productName: String?,
        val quantity: BigDecimal,
        val amount: BigDecimal
    )

    /**
     * Each line pairs its ItemInfo with its own sum and discount; vat is nullable, so readers must
     * handle its absence.
     */
    data class Item(
        val info: ItemInfo,
        val sum: BigDecimal,
        val discount: BigDecimal,
        val vat: BigDecimal?
    )
}
