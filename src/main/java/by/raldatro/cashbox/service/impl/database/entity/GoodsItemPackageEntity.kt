/*
 * Maps rows of the ORMLite table goodsItemPackage onto this mutable class, one field per column,
 * with packId as the primary key.
 */
package by.raldatro.cashbox.service.impl.database.entity

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "goodsItemPackage")
class GoodsItemPackageEntity {
    @DatabaseField(id = true) var packId: Long = 0
    @DatabaseField var barKind: Long = 0
    /**
     * Indexed column, so queries that filter on this text value can use the index instead of
     * scanning every row.
     */
    @DatabaseField(index = true) lateinit var barValue: String
    @DatabaseField var goodId: Long = 0
    @DatabaseField lateinit var packQuantity: String
    @DatabaseField var unit: Long = 0
    @DatabaseField var discountType: Int? = null
    @DatabaseField var discountValue: String? = null
}
