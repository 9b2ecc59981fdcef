/*
 * Holds a goods report as nested data: header strings, then groups that each pair one currency
 * with item lists and a discount.
 */
package by.raldatro.cashbox.domain.pojo.goods

import by.raldatro.corelib.cashbox.pojo.currency.Currency
import java.math.BigDecimal

data class GoodsReport(
    val groups: List<Group>,
    val organizationName: String,
    val address: String,
    val sellerName: String?,
    val sellerAddress: String?,
    val unp: String,
    val regNumber: String
) {

    data class Group(
        val currency: Currency,
        val items: List<Item>,
        val discount: BigDecimal,
        val moneyBackItems: MutableList<Item>
    )

    data class Item(
        val id: Long,
        val name: String,
        val count: BigDecimal,
        val amount: BigDecimal,
        val sum: BigDecimal
    )
}
