/*
 * Immutable goods group record, optionally nested under parentGroupId, which may be null.
 */
package by.raldatro.cashbox.domain.pojo.goods

data class GoodsGroup (
    val externalId: String?,
    val groupId: Long,
    val groupName: String,
    val parentGroupId: Long?
)
