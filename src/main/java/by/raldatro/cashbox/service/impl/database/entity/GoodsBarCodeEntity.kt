/*
 * Maps a barcode row of the ORMLite "goodsBarCode" table; barValue is indexed for lookup, and
 * goodId links the row to a goods item.
 */
package by.raldatro.cashbox.service.impl.database.entity

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "goodsBarCode")
class GoodsBarCodeEntity {
    @DatabaseField(id = true)
    var barId: Long = 0

    @DatabaseField
    var barKind: Long = 0

    @DatabaseField(index = true)
    lateinit var barValue: String

    @DatabaseField
    var goodId: Long = 0

    @DatabaseField
    var isMain: Int = 0
}
