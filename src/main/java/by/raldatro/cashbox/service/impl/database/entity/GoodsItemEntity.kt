/*
 * Maps the ORMLite "goodsItem" table, keyed by goodId, with goodName indexed and a nullable
 * groupId linking the item to a goods group.
 */
package by.raldatro.cashbox.service.impl.database.entity

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "goodsItem")
class GoodsItemEntity {
    @DatabaseField(id = true)
    var goodId: Long = 0

    @DatabaseField(index = true)
    lateinit var goodName: String

    @DatabaseField
    var groupId: Long? = null

    /**
     * isService and isWeight are stored as Int flags, not Boolean.
     */
    @DatabaseField
    var isService: Int = 0

    @DatabaseField
    var isWeight: Int = 0

    /**
     * Quantity, sell price and discount value are kept as strings, not numeric columns.
     */
    @DatabaseField
    var quantity: String? = null

    @DatabaseField
    lateinit var sellPrice: String

    @DatabaseField
    var sellVatId: Long = 0

    @DatabaseField
    var unit: Long = 0

    @DatabaseField
    lateinit var vendorCode: String

    @DatabaseField
    var externalId: String? = null

    @DatabaseField
    var discountType: Int? = null

    @DatabaseField
    var discountValue: String? = null

    @DatabaseField
    var sellCurrIso: String? = null
}
