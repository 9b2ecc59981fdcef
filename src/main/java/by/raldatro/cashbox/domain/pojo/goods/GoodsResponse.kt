/*
 * Pairs a list of goods items with a list of goods groups.
 */
package by.raldatro.cashbox.domain.pojo.goods

data class GoodsResponse(
    val goods: List<GoodsItem>,
    val groups: List<GoodsGroup>
)
