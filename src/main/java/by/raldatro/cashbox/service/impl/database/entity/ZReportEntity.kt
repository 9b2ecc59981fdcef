/*
 * Maps one row of the zReport table through OrmLite, with id as the primary key the caller
 * assigns. The numeric counters and timestamps start at zero until they are set.
 */
package by.raldatro.cashbox.service.impl.database.entity

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "zReport")
class ZReportEntity {

    @DatabaseField(id = true)
    lateinit var id: String

    @DatabaseField
    lateinit var shiftId: String

    /**
     * As with id and shiftId, reading this lateinit property from Kotlin before it is assigned
     * throws.
     */
    @DatabaseField
    lateinit var tokenInfo: String

    @DatabaseField
    var date: Long = 0

    @DatabaseField
    var cashRegisterId: Long = 0

    @DatabaseField
    var reportNumber: Long = 0

    @DatabaseField
    var shiftOpenDate: Long = 0

    @DatabaseField
    var salesCount: Long = 0

    @DatabaseField
    var firstSaleNumber: Long = 0

    @DatabaseField
    var lastSaleNumber: Long = 0

    @DatabaseField
    var unp: Long = 0

    @DatabaseField
    var printCounter: Int = 0

    /**
     * Starts false on a newly built entity until code sets it.
     */
    @DatabaseField
    var sent: Boolean = false

    /**
     * Only this column is explicitly declared nullable, and it stays null unless something is
     * stored.
     */
    @DatabaseField(canBeNull = true)
    var extras: String? = null

    @DatabaseField
    var documentNumber: Long = 0

}
