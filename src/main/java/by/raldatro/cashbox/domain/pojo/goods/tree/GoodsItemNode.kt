/*
 * Tree node that refers to a goods item by goodId alone.
 */
package by.raldatro.cashbox.domain.pojo.goods.tree

data class GoodsItemNode(
        val goodId: Long
) : GoodsNode()
