/*
 * Sealed base of goods tree nodes, which lets a when over its subtypes be exhaustive.
 */
package by.raldatro.cashbox.domain.pojo.goods.tree

sealed class GoodsNode
