/*
 * Maps one row of the reportCounter table through ORMLite, holding running totals of cash
 * operations for a report and currency; each operation kind has a Long count next to a sum kept as
 * text.
 */
package by.raldatro.cashbox.service.impl.database.entity

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "reportCounter")
class ReportCounterEntity {

    /**
     * The caller must supply this primary key because id = true does not generate values, and
     * inserting a duplicate id fails.
     */
    @DatabaseField(id = true)
    lateinit var id: String

    /**
     * A plain string column holding a report's id; no ORMLite foreign-key link is declared.
     */
    @DatabaseField
    lateinit var zReportId: String

    @DatabaseField
    lateinit var currency: String

    /**
     * Money amounts are stored as strings, not numbers, so any arithmetic on them needs parsing by
     * the caller.
     */
    @DatabaseField
    lateinit var cashIn: String

    @DatabaseField
    var saleCount: Long = 0

    @DatabaseField
    lateinit var saleSum: String

    @DatabaseField
    lateinit var saleCashlessSum: String

    @DatabaseField
    lateinit var saleCashSum: String

    @DatabaseField
    var moneyBackCount: Long = 0

    @DatabaseField
    lateinit var moneyBackSum: String

    @DatabaseField
    var depositCount: Long = 0

    @DatabaseField
    lateinit var depositSum: String

    @DatabaseField
    var withdrawCount: Long = 0

    @DatabaseField
    lateinit var withdrawSum: String

    @DatabaseField
    var cancelCount: Long = 0

    @DatabaseField
    lateinit var cancelSum: String

    @DatabaseField
    var rollbackCount: Long = 0

    @DatabaseField
    lateinit var rollbackSum: String

    @DatabaseField
    var correctionCount: Long = 0

    @DatabaseField
    lateinit var correctionSum: String

    /**
     * Unlike the columns above, each column from here on declares a default of 0 or 0.0 in the
     * created table.
     */
    @DatabaseField(defaultValue = "0")
    var payCount: Long = 0

    @DatabaseField(defaultValue = "0.0")
    lateinit var paySum: String

    @DatabaseField(defaultValue = "0")
    var payRollbackCount: Long = 0

    @DatabaseField(defaultValue = "0.0")
    lateinit var payRollbackSum: String

    @DatabaseField(defaultValue = "0")
    var moneybackRollbackCount: Long = 0

    @DatabaseField(defaultValue = "0.0")
    lateinit var moneybackRollbackSum: String

    @DatabaseField(defaultValue = "0.0")
    lateinit var incomeBalance: String

}
