/*
 * Maps a row of the ORMLite "event" table, whose Long id the database generates on insert.
 */
package by.raldatro.cashbox.service.impl.database.entity

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "event")
class EventEntity {
    @DatabaseField(generatedId = true)
    var id: Long = 0

    @DatabaseField
    lateinit var tokenSerial: String

    @DatabaseField
    lateinit var cashRegisterId: String

    @DatabaseField
    var date: Long = 0

    @DatabaseField
    var code: Int = 0

    /**
     * Only param is declared nullable, while code and date default to 0.
     */
    @DatabaseField(canBeNull = true)
    var param: String? = null

    @DatabaseField
    lateinit var attachment: String

}
