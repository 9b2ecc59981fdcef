/*
 * Maps one row of the withdraw table through OrmLite, with each annotated property as a column and
 * id as the primary key the caller assigns.
 */
package by.raldatro.cashbox.service.impl.database.entity

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "withdraw")
class WithdrawEntity {

    /**
     * All lateinit strings here must be assigned before Kotlin code reads them, or access throws.
     */
    @DatabaseField(id = true)
    lateinit var id: String

    @DatabaseField
    lateinit var shiftId: String

    @DatabaseField
    lateinit var cashierId: String

    @DatabaseField
    lateinit var tokenInfo: String

    @DatabaseField
    lateinit var totals: String

    @DatabaseField
    var number: Long = 0

    @DatabaseField
    var date: Long = 0

    @DatabaseField
    lateinit var currency: String

    /**
     * Starts false on a newly built entity until code sets it.
     */
    @DatabaseField
    var sent: Boolean = false

    @DatabaseField(canBeNull = true)
    var extras: String? = null

}
