/*
 * Holds a flat list of goods items alongside a list of tree nodes.
 */
package by.raldatro.cashbox.domain.pojo.goods.tree

data class GoodsNodes(val itemsDict: List<GoodsItem>, val nodes: List<GoodsNode>)
