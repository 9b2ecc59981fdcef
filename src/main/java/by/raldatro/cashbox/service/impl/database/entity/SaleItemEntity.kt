/*
 * Maps one line item to the saleItem table via ORMLite; parentType and parentId together identify
 * the sale or money-back record that owns it.
 */
package by.raldatro.cashbox.service.impl.database.entity

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "saleItem")
class SaleItemEntity {

    /**
     * These are the numeric codes for parentType, which is a plain Int column, so callers write
     * value and map it back themselves.
     */
    enum class ParentType(val value: Int) {
        SALE(0),
        MONEY_BACK(1),
    }

    @DatabaseField(id = true)
    lateinit var id: String

    /**
     * The default of 0 matches SALE.
     */
    @DatabaseField
    var parentType: Int = 0

    @DatabaseField
    lateinit var parentId: String

    @DatabaseField
    var type: Int = 0

    @DatabaseField
    var section: Long = 0

    @DatabaseField
    lateinit var productName: String

    @DatabaseField
    lateinit var amount: String

    @DatabaseField
    lateinit var quantity: String

    @DatabaseField
    lateinit var sum: String

    @DatabaseField
    lateinit var discount: String

    /**
     * This column is nullable without canBeNull, relying on ORMLite allowing null by default.
     */
    @DatabaseField
    var printInfo: String? = null

    @DatabaseField
    var vat: String? = null

}
