/*
 * An ORMLite row of the rollback table, with one column per annotated field.
 */
package by.raldatro.cashbox.service.impl.database.entity

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "rollback")
class RollbackEntity {
    /**
     * id = true makes this string the primary key, so each row needs its own id.
     */
    @DatabaseField(id = true) lateinit var id: String
    /**
     * lateinit fields must be set before a row is created; reading one that is unset throws
     * UninitializedPropertyAccessException.
     */
    @DatabaseField lateinit var shiftId: String
    @DatabaseField lateinit var cashierId: String
    @DatabaseField lateinit var tokenInfo: String
    @DatabaseField var number: Long = 0
    @DatabaseField var date: Long = 0
    @DatabaseField lateinit var currency: String
    @DatabaseField var parentNumber: Long = 0
    @DatabaseField lateinit var totals: String
    @DatabaseField lateinit var totalsCashlessSum: String
    @DatabaseField lateinit var totalsCashSum: String
    @DatabaseField lateinit var totalsOtherSum: String
    @DatabaseField var sent: Boolean = false
    @DatabaseField(canBeNull = true) var cardCheck: String? = null
    @DatabaseField(canBeNull = true) var extras: String? = null
}
