/*
 * Group entry of the goods tree, built as a plain copy of a GoodsGroup.
 */
package by.raldatro.cashbox.domain.pojo.goods.tree

import by.raldatro.cashbox.domain.pojo.goods.GoodsGroup

data class GoodsGroupNode(
        val externalId: String?,
        val groupId: Long,
        val groupName: String,
        val parentGroupId: Long?
) : GoodsNode() {
    /**
     * Copies all four fields unchanged, so a null externalId or parentGroupId stays null.
     */
    constructor(group: GoodsGroup) : this(
            group.externalId,
            group.groupId,
            group.groupName,
            group.parentGroupId
    )
}
