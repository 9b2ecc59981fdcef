/*
 * Maps the ORMLite "extra" table, which holds one extra string per document id along with a token
 * serial.
 */
package by.raldatro.cashbox.service.impl.database.entity

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "extra")
class ExtraEntity {
    @DatabaseField(id = true)
    lateinit var docId: String

    @DatabaseField
    lateinit var tokenSerial: String

    @DatabaseField
    lateinit var extra: String
}
