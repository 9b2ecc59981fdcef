/*
 * Maps the ORMLite "goodsGroup" table, where groupName and externalId are indexed and the nullable
 * parentGroupId may point to another group.
 */
package by.raldatro.cashbox.service.impl.database.entity

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "goodsGroup")
class GoodsGroupEntity {
    @DatabaseField(id = true)
    var groupId: Long = 0

    @DatabaseField(index = true)
    lateinit var groupName: String

    @DatabaseField
    var parentGroupId: Long? = null

    @DatabaseField(index = true)
    var externalId: String? = null
}
