/*
 * Stores and reads the cash register's records through one ORMLite DAO per entity, all built on
 * the same connection source. These records are sales, deposits, withdrawals, refunds, rollbacks,
 * payments, Z reports, events, extras and the goods catalogue. Construction first creates the
 * DAOs. The init block then reads SQLite's user_version and either adds a missing column or
 * creates the tables, and finally stamps the version. Writes that touch two or more tables run
 * inside TransactionManager.callInTransaction so the linked rows are stored together. The
 * cheque-list methods merge rows from eight tables into one ChequeEntity list, tagged with a
 * numeric type code.
 */
package by.raldatro.cashbox.service.impl.database

import by.raldatro.cashbox.service.impl.database.entity.DepositEntity
import by.raldatro.cashbox.service.impl.database.entity.EventEntity
import by.raldatro.cashbox.service.impl.database.entity.ExtraEntity
import by.raldatro.cashbox.service.impl.database.entity.GoodsBarCodeEntity
import by.raldatro.cashbox.service.impl.database.entity.GoodsGroupEntity
import by.raldatro.cashbox.service.impl.database.entity.GoodsItemAndRelations
import by.raldatro.cashbox.service.impl.database.entity.GoodsItemEntity
import by.raldatro.cashbox.service.impl.database.entity.GoodsItemPackageEntity
import by.raldatro.cashbox.service.impl.database.entity.MoneyBackEntity
import by.raldatro.cashbox.service.impl.database.entity.PayEntity
import by.raldatro.cashbox.service.impl.database.entity.PayRollbackEntity
import by.raldatro.cashbox.service.impl.database.entity.ReportCounterEntity
import by.raldatro.cashbox.service.impl.database.entity.RollbackEntity
import by.raldatro.cashbox.service.impl.database.entity.SaleAndItems
import by.raldatro.cashbox.service.impl.database.entity.SaleEntity
import by.raldatro.cashbox.service.impl.database.entity.SaleItemEntity
import by.raldatro.cashbox.service.impl.database.entity.WithdrawEntity
import by.raldatro.cashbox.service.impl.database.entity.ZReportAndCounters
import by.raldatro.cashbox.service.impl.database.entity.ZReportEntity
import by.raldatro.corelib.cashbox.pojo.cheque.ChequeEntity
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.DaoManager
import com.j256.ormlite.misc.TransactionManager
import com.j256.ormlite.stmt.SelectArg
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.TableUtils
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Provide abstracted access to stored entities
 */
@Singleton
class Database @Inject constructor(private val connectionSource: ConnectionSource) {

    /**
     * These DAOs are created in property initializers declared above the init block, and Kotlin
     * runs them in declaration order, so they exist before the migration code uses saleDao and
     * reportCounterDao. Every DAO is keyed by String except eventDao, which uses Long ids.
     */
    private val saleDao: Dao<SaleEntity, String> = DaoManager.createDao(connectionSource, SaleEntity::class.java)
    private val depositDao: Dao<DepositEntity, String> = DaoManager.createDao(connectionSource, DepositEntity::class.java)
    private val moneyBackDao: Dao<MoneyBackEntity, String> = DaoManager.createDao(connectionSource, MoneyBackEntity::class.java)
    private val reportDao: Dao<ZReportEntity, String> = DaoManager.createDao(connectionSource, ZReportEntity::class.java)
    private val reportCounterDao: Dao<ReportCounterEntity, String> = DaoManager.createDao(connectionSource, ReportCounterEntity::class.java)
    private val rollbackDao: Dao<RollbackEntity, String> = DaoManager.createDao(connectionSource, RollbackEntity::class.java)
    private val saleItemDao: Dao<SaleItemEntity, String> = DaoManager.createDao(connectionSource, SaleItemEntity::class.java)
    private val withdrawDao: Dao<WithdrawEntity, String> = DaoManager.createDao(connectionSource, WithdrawEntity::class.java)
    private val payDao: Dao<PayEntity, String> = DaoManager.createDao(connectionSource, PayEntity::class.java)
    private val payRollbackDao: Dao<PayRollbackEntity, String> = DaoManager.createDao(connectionSource, PayRollbackEntity::class.java)
    private val goodsBarCodeDao: Dao<GoodsBarCodeEntity, String> = DaoManager.createDao(connectionSource, GoodsBarCodeEntity::class.java)
    private val goodsGroupDao: Dao<GoodsGroupEntity, String> = DaoManager.createDao(connectionSource, GoodsGroupEntity::class.java)
    private val goodsItemDao: Dao<GoodsItemEntity, String> = DaoManager.createDao(connectionSource, GoodsItemEntity::class.java)
    private val goodsItemPackageDao: Dao<GoodsItemPackageEntity, String> = DaoManager.createDao(connectionSource, GoodsItemPackageEntity::class.java)
    private val eventDao: Dao<EventEntity, Long> = DaoManager.createDao(connectionSource, EventEntity::class.java)
    private val extraDao: Dao<ExtraEntity, String> = DaoManager.createDao(connectionSource, ExtraEntity::class.java)

    companion object {
        const val DB_VERSION = 1
    }

    init {
        // check database version and make the migration
        val userVersion: String = saleDao.queryRaw("PRAGMA user_version").firstResult.first()

        // first migration starts from version 0
        if (userVersion.toInt() == 0) {
            val reportCounterTableRes = reportCounterDao.queryRaw("PRAGMA table_info('reportCounter')")
            // This is the position of the "name" field inside each table_info row, and each row's
            // column name is read from it below.
            val nameIdx = reportCounterTableRes.columnNames.indexOf("name")
            // raw results can be read only once
            val results = reportCounterTableRes.results
            // Non-empty results mean reportCounter already exists, so only the column is added
            // when it is missing. Empty results (a fresh file) and a table that already has
            // incomeBalance both fall through to the table-creation branch.
            if (results.size > 0 && results.none { it[nameIdx] == "incomeBalance" }) {
                // Existing counter rows receive the default '0.0' for the new column.
                reportCounterDao.executeRawNoArgs("ALTER TABLE `reportCounter` ADD COLUMN `incomeBalance` VARCHAR DEFAULT '0.0'")
            } else {
                // create tables in case clean installation
                val source = connectionSource
                // createTableIfNotExists leaves tables that already exist, and their rows,
                // untouched, so this branch only fills in whichever tables are absent.
                TableUtils.createTableIfNotExists(source, SaleEntity::class.java)
                TableUtils.createTableIfNotExists(source, DepositEntity::class.java)
                TableUtils.createTableIfNotExists(source, MoneyBackEntity::class.java)
                TableUtils.createTableIfNotExists(source, ZReportEntity::class.java)
                TableUtils.createTableIfNotExists(source, ReportCounterEntity::class.java)
                TableUtils.createTableIfNotExists(source, RollbackEntity::class.java)
                TableUtils.createTableIfNotExists(source, SaleItemEntity::class.java)
                TableUtils.createTableIfNotExists(source, WithdrawEntity::class.java)
                TableUtils.createTableIfNotExists(source, PayEntity::class.java)
                TableUtils.createTableIfNotExists(source, PayRollbackEntity::class.java)
                TableUtils.createTableIfNotExists(source, EventEntity::class.java)
                TableUtils.createTableIfNotExists(source, ExtraEntity::class.java)
                TableUtils.createTableIfNotExists(source, GoodsBarCodeEntity::class.java)
                TableUtils.createTableIfNotExists(source, GoodsGroupEntity::class.java)
                TableUtils.createTableIfNotExists(source, GoodsItemEntity::class.java)
                TableUtils.createTableIfNotExists(source, GoodsItemPackageEntity::class.java)
            }
        }

        // Runs on every start. Example: a fresh file reads 0, table_info is empty, the tables are
        // created, and the version becomes 1. The next launch reads 1 and skips the migration
        // block.
        saleDao.executeRawNoArgs("PRAGMA user_version=$DB_VERSION")
    }

    /**
     * The sale header and its item rows are created in one transaction, so if creating the items
     * throws, the header insert is rolled back with them.
     */
    fun insertSale(saleEntity: SaleEntity, items: List<SaleItemEntity>) {
        TransactionManager.callInTransaction(connectionSource) {
            saleDao.create(saleEntity)
            saleItemDao.create(items)
        }
    }

    /**
     * A single-row insert with no transaction around it.
     */
    fun insertDeposit(depositEntity: DepositEntity) {
        depositDao.create(depositEntity)
    }

    fun insertWithdraw(withdrawEntity: WithdrawEntity) {
        withdrawDao.create(withdrawEntity)
    }

    /**
     * The refund record and its one item row are stored together. The item goes into the same
     * table as sale items.
     */
    fun insertMoneyBack(moneyBackEntity: MoneyBackEntity, item: SaleItemEntity) {
        TransactionManager.callInTransaction(connectionSource) {
            moneyBackDao.create(moneyBackEntity)
            saleItemDao.create(item)
        }
    }

    /**
     * Only inserts the rollback record; no sale is marked cancelled. Use
     * insertRollbackAndMarkSaleCancelled for that.
     */
    fun insertRollback(rollbackEntity: RollbackEntity) {
        rollbackDao.create(rollbackEntity)
    }

    fun insertPay(payEntity: PayEntity) {
        payDao.create(payEntity)
    }

    fun insertPayRollback(payRollbackEntity: PayRollbackEntity) {
        payRollbackDao.create(payRollbackEntity)
    }

    /**
     * Matches sales by their "number" column against parentNumber, not by id. Every matching sale
     * gets cancelled=true. If none matches, the update changes zero rows and the rollback is still
     * committed.
     */
    fun insertRollbackAndMarkSaleCancelled(rollbackEntity: RollbackEntity) {
        TransactionManager.callInTransaction(connectionSource) {
            rollbackDao.create(rollbackEntity)
            val ub = saleDao.updateBuilder()
            ub.updateColumnValue("cancelled", true)
            ub.where().eq("number", rollbackEntity.parentNumber)
            ub.update()
        }
    }

    /**
     * Mirrors the sale variant for payments: it creates the payment rollback and sets
     * cancelled=true on payments whose number equals parentNumber, all in one transaction.
     */
    fun insertPayRollbackAndMarkSaleCancelled(payRollbackEntity: PayRollbackEntity) {
        TransactionManager.callInTransaction(connectionSource) {
            payRollbackDao.create(payRollbackEntity)
            val ub = payDao.updateBuilder()
            ub.updateColumnValue("cancelled", true)
            ub.where().eq("number", payRollbackEntity.parentNumber)
            ub.update()
        }
    }

    /**
     * The Z report and all its counter rows are created atomically, so a report is never stored
     * with only some of its counters.
     */
    fun insertZReport(zReportEntity: ZReportEntity, counters: List<ReportCounterEntity>) {
        TransactionManager.callInTransaction(connectionSource) {
            reportDao.create(zReportEntity)
            reportCounterDao.create(counters)
        }
    }

    /**
     * Reads the header by id and the items whose parentId equals that id inside one transaction,
     * so both reads see the same committed state.
     */
    fun getSale(id: String): SaleAndItems = TransactionManager.callInTransaction(connectionSource) {
        return@callInTransaction SaleAndItems(saleDao.queryForId(id), saleItemDao.queryForEq("parentId", id))
    }

    fun getWithdraw(id: String): WithdrawEntity = withdrawDao.queryForId(id)

    fun getDeposit(id: String): DepositEntity = depositDao.queryForId(id)

    fun getMoneyBack(id: String): MoneyBackEntity = moneyBackDao.queryForId(id)

    /**
     * Returns every refund recorded for the shift, or an empty list when there are none.
     */
    fun getMoneyBacks(shiftId: String): List<MoneyBackEntity> = moneyBackDao.queryBuilder().apply {
        where().eq("shiftId", shiftId)
    }.query()

    /**
     * Same pattern as getSale: the report is read by id and its counters are linked through their
     * zReportId column.
     */
    fun getZReport(id: String): ZReportAndCounters =
            TransactionManager.callInTransaction(connectionSource) {
                return@callInTransaction ZReportAndCounters(reportDao.queryForId(id),
                        reportCounterDao.queryForEq("zReportId", id))
            }

    fun getRollback(id: String): RollbackEntity = rollbackDao.queryForId(id)

    fun getPay(id: String): PayEntity = payDao.queryForId(id)

    fun getPayRollback(id: String): PayRollbackEntity = payRollbackDao.queryForId(id)

    /**
     * limit(1) restricts the query to a single row, and queryForFirst takes the first sale item
     * whose parentId matches. Which row comes first is not ordered.
     */
    fun getSaleItem(parentId: String): SaleItemEntity = saleItemDao.queryBuilder()
            .limit(1L)
            .where()
            .eq("parentId", parentId)
            .queryForFirst()

    /**
     * Joins sale items to sales on item.parentId = sale.id, keeps only sales of the given shift,
     * then filters the items by their "section" column. The id argument is compared with section,
     * not with any row id.
     */
    fun getSaleItemsById(shiftId: String, id: Long): List<SaleItemEntity> {
        val sqb = saleDao.queryBuilder()
        sqb.where().eq("shiftId", shiftId)

        val qb = saleItemDao.queryBuilder()
        qb.join("parentId", "id", sqb)
        return qb.where().eq("section", id).query()
    }

    /**
     * Picks the sale with the latest date. Only the id column is selected, so the other fields of
     * the fetched entity are left unset and only .id is read.
     */
    fun getLatestSaleId(): String =
            saleDao.queryBuilder()
                    .limit(1L)
                    .orderBy("date", false)
                    .selectColumns("id")
                    .queryForFirst()
                    .id

    /**
     * Loads the shift's sales whose cancelled flag is false. Each sale then gets its own item
     * query, so the number of queries grows with the number of sales. Everything runs inside one
     * transaction.
     */
    fun getNotCancelledSales(shiftId: String): List<SaleAndItems> =
            TransactionManager.callInTransaction(connectionSource) {
                return@callInTransaction saleDao.queryBuilder().where()
                        .eq("shiftId", shiftId)
                        .and()
                        .eq("cancelled", false)
                        .query()
                        .map { SaleAndItems(it, saleItemDao.queryForEq("parentId", it.id)) }
            }

    /**
     * Deletes all rows from every table, goods included. Table structure and user_version stay as
     * they are, so no migration is triggered afterwards.
     */
    fun clear() {
        val c = connectionSource
        TableUtils.clearTable(c, SaleEntity::class.java)
        TableUtils.clearTable(c, DepositEntity::class.java)
        TableUtils.clearTable(c, MoneyBackEntity::class.java)
        TableUtils.clearTable(c, ZReportEntity::class.java)
        TableUtils.clearTable(c, ReportCounterEntity::class.java)
        TableUtils.clearTable(c, RollbackEntity::class.java)
        TableUtils.clearTable(c, SaleItemEntity::class.java)
        TableUtils.clearTable(c, WithdrawEntity::class.java)
        TableUtils.clearTable(c, PayEntity::class.java)
        TableUtils.clearTable(c, PayRollbackEntity::class.java)
        TableUtils.clearTable(c, EventEntity::class.java)
        TableUtils.clearTable(c, ExtraEntity::class.java)
        clearGoods()
    }

    /**
     * Empties only the four catalogue tables. Both clear and replaceGoods call it.
     */
    fun clearGoods() {
        val c = connectionSource
        TableUtils.clearTable(c, GoodsBarCodeEntity::class.java)
        TableUtils.clearTable(c, GoodsGroupEntity::class.java)
        TableUtils.clearTable(c, GoodsItemEntity::class.java)
        TableUtils.clearTable(c, GoodsItemPackageEntity::class.java)
    }

    /**
     * Overwrites printCounter on the Z report with this id and opens no transaction of its own.
     * Its only caller is the synchronized method below.
     */
    private fun updateZReportPrintCounter(id: String, printCounter: Int) {
        val builder = reportDao.updateBuilder()
        builder.updateColumnValue("printCounter", printCounter)
        builder.where().idEq(id)
        builder.update()
    }

    /**
     * The lock is on the Database class object, so callers in this process cannot interleave the
     * read and the write. Example: a stored counter of 2 returns 2 and stores 3, and the next call
     * returns 3.
     */
    fun getAndIncrementZReportPrintCounter(id: String): Int = synchronized(Database::class) {
        val counter = getZReport(id).zReport.printCounter
        updateZReportPrintCounter(id, counter + 1)
        return counter
    }

    /**
     * Builds one list of every cheque in the shift by querying eight tables. Type codes are:
     * deposit 1, withdraw 2, sale 3, money back 4, Z report 5, rollback 6, pay 7, pay rollback 8.
     * Amounts that a table does not hold are filled with "0.00".
     */
    fun getChecksByShiftId(shiftId: String): List<ChequeEntity> {
        val ret = ArrayList<ChequeEntity>()
        // Withdrawals become type 2. Only the total is carried over, and all three payment-split
        // sums are zero.
        ret.addAll(withdrawDao.queryForEq("shiftId", shiftId).map {
            ChequeEntity(
                    id = it.id,
                    totals = it.totals,
                    totalsCashSum = "0.00",
                    totalsCashlessSum = "0.00",
                    totalsOtherSum = "0.00",
                    number = it.number,
                    date = it.date,
                    chequeType = 2,
                    sent = it.sent)
        })
        // Deposits become type 1, with only the total carried over, like withdrawals.
        ret.addAll(depositDao.queryForEq("shiftId", shiftId).map {
            ChequeEntity(
                    id = it.id,
                    totals = it.totals,
                    totalsCashSum = "0.00",
                    totalsCashlessSum = "0.00",
                    totalsOtherSum = "0.00",
                    number = it.number,
                    date = it.date,
                    chequeType = 1,
                    sent = it.sent)
        })
        // Sales become type 3 and are the only kind that carries all three split sums: cash,
        // cashless and other.
        ret.addAll(saleDao.queryForEq("shiftId", shiftId).map {
            ChequeEntity(
                    id = it.id,
                    totals = it.totals,
                    totalsCashSum = it.totalsCashSum,
                    totalsCashlessSum = it.totalsCashlessSum,
                    totalsOtherSum = it.totalsOtherSum,
                    number = it.number,
                    date = it.date,
                    chequeType = 3,
                    sent = it.sent)
        })
        // Money backs become type 4 and carry the cash and cashless sums; the "other" sum is
        // always "0.00".
        ret.addAll(moneyBackDao.queryForEq("shiftId", shiftId).map {
            ChequeEntity(
                    id = it.id,
                    totals = it.totals,
                    totalsCashSum = it.totalsCashSum,
                    totalsCashlessSum = it.totalsCashlessSum,
                    totalsOtherSum = "0.00",
                    number = it.number,
                    date = it.date,
                    chequeType = 4,
                    sent = it.sent)
        })
        // Rollbacks become type 6, filled the same way as money backs.
        ret.addAll(rollbackDao.queryForEq("shiftId", shiftId).map {
            ChequeEntity(
                    id = it.id,
                    totals = it.totals,
                    totalsCashSum = it.totalsCashSum,
                    totalsCashlessSum = it.totalsCashlessSum,
                    totalsOtherSum = "0.00",
                    number = it.number,
                    date = it.date,
                    chequeType = 6,
                    sent = it.sent)
        })
        // Payments become type 7 and carry only the total.
        ret.addAll(payDao.queryForEq("shiftId", shiftId).map {
            ChequeEntity(
                    id = it.id,
                    totals = it.totals,
                    totalsCashSum = "0.00",
                    totalsCashlessSum = "0.00",
                    totalsOtherSum = "0.00",
                    number = it.number,
                    date = it.date,
                    chequeType = 7,
                    sent = it.sent)
        })
        // Payment rollbacks become type 8 and carry only the total.
        ret.addAll(payRollbackDao.queryForEq("shiftId", shiftId).map {
            ChequeEntity(
                    id = it.id,
                    totals = it.totals,
                    totalsCashSum = "0.00",
                    totalsCashlessSum = "0.00",
                    totalsOtherSum = "0.00",
                    number = it.number,
                    date = it.date,
                    chequeType = 8,
                    sent = it.sent)
        })
        // Z reports become type 5. Their totals are all "0.00", and the cheque number comes from
        // reportNumber instead of a number column.
        ret.addAll(reportDao.queryForEq("shiftId", shiftId).map {
            ChequeEntity(
                    id = it.id,
                    totals = "0.00",
                    totalsCashSum = "0.00",
                    totalsCashlessSum = "0.00",
                    totalsOtherSum = "0.00",
                    number = it.reportNumber,
                    date = it.date,
                    chequeType = 5,
                    sent = it.sent)
        })
        // A list of zero or one element comes out the same whether sorted or not, so the
        // comparator runs only for two or more.
        if (ret.size > 1) ret.sortWith(ChequeDateDescendingComparator<ChequeEntity>())
        return ret
    }

    /**
     * Same mapping and type codes as getChecksByShiftId, but every table is filtered by the given
     * ids. An id found in no table contributes nothing, and ids from different tables can be mixed
     * in one call.
     */
    fun getChecksByIds(ids: List<String>): List<ChequeEntity> {
        val ret = ArrayList<ChequeEntity>()
        ret.addAll(withdrawDao.queryBuilder().where().`in`("id", ids).query().map {
            ChequeEntity(
                    id = it.id,
                    totals = it.totals,
                    totalsCashSum = "0.00",
                    totalsCashlessSum = "0.00",
                    totalsOtherSum = "0.00",
                    number = it.number,
                    date = it.date,
                    chequeType = 2,
                    sent = it.sent)
        })
        ret.addAll(depositDao.queryBuilder().where().`in`("id", ids).query().map {
            ChequeEntity(
                    id = it.id,
                    totals = it.totals,
                    totalsCashSum = "0.00",
                    totalsCashlessSum = "0.00",
                    totalsOtherSum = "0.00",
                    number = it.number,
                    date = it.date,
                    chequeType = 1,
                    sent = it.sent)
        })
        ret.addAll(saleDao.queryBuilder().where().`in`("id", ids).query().map {
            ChequeEntity(
                    id = it.id,
                    totals = it.totals,
                    totalsCashSum = it.totalsCashSum,
                    totalsCashlessSum = it.totalsCashlessSum,
                    totalsOtherSum = it.totalsOtherSum,
                    number = it.number,
                    date = it.date,
                    chequeType = 3,
                    sent = it.sent)
        })
        ret.addAll(moneyBackDao.queryBuilder().where().`in`("id", ids).query().map {
            ChequeEntity(
                    id = it.id,
                    totals = it.totals,
                    totalsCashSum = it.totalsCashSum,
                    totalsCashlessSum = it.totalsCashlessSum,
                    totalsOtherSum = "0.00",
                    number = it.number,
                    date = it.date,
                    chequeType = 4,
                    sent = it.sent)
        })
        ret.addAll(rollbackDao.queryBuilder().where().`in`("id", ids).query().map {
            ChequeEntity(
                    id = it.id,
                    totals = it.totals,
                    totalsCashSum = it.totalsCashSum,
                    totalsCashlessSum = it.totalsCashlessSum,
                    totalsOtherSum = "0.00",
                    number = it.number,
                    date = it.date,
                    chequeType = 6,
                    sent = it.sent)
        })
        ret.addAll(payDao.queryBuilder().where().`in`("id", ids).query().map {
            ChequeEntity(
                    id = it.id,
                    totals = it.totals,
                    totalsCashSum = "0.00",
                    totalsCashlessSum = "0.00",
                    totalsOtherSum = "0.00",
                    number = it.number,
                    date = it.date,
                    chequeType = 7,
                    sent = it.sent)
        })
        ret.addAll(payRollbackDao.queryBuilder().where().`in`("id", ids).query().map {
            ChequeEntity(
                    id = it.id,
                    totals = it.totals,
                    totalsCashSum = "0.00",
                    totalsCashlessSum = "0.00",
                    totalsOtherSum = "0.00",
                    number = it.number,
                    date = it.date,
                    chequeType = 8,
                    sent = it.sent)
        })
        ret.addAll(reportDao.queryBuilder().where().`in`("id", ids).query().map {
            ChequeEntity(
                    id = it.id,
                    totals = "0.00",
                    totalsCashSum = "0.00",
                    totalsCashlessSum = "0.00",
                    totalsOtherSum = "0.00",
                    number = it.reportNumber,
                    date = it.date,
                    chequeType = 5,
                    sent = it.sent)
        })
        if (ret.size > 1) ret.sortWith(ChequeDateDescendingComparator<ChequeEntity>())
        return ret
    }

    /**
     * createOrUpdate inserts a new extra or overwrites the stored one that has the same id, so
     * repeated calls with one id leave a single row.
     */
    fun insertExtra(extraEntity: ExtraEntity) {
        extraDao.createOrUpdate(extraEntity)
    }

    /**
     * Removing an id that is not stored deletes no rows.
     */
    fun removeExtra(id: String) {
        extraDao.deleteById(id)
    }

    fun getExtra(id: String): ExtraEntity = extraDao.queryForId(id)

    /**
     * Returns only the extras stored under this tokenSerial.
     */
    fun getExtras(tokenSerial: String): List<ExtraEntity> = extraDao.queryForEq("tokenSerial", tokenSerial)

    /**
     * Uses create, not createOrUpdate, so events are always added as new rows.
     */
    fun insertEvent(eventEntity: EventEntity) {
        eventDao.create(eventEntity)
    }

    fun removeEvent(id: Long) {
        eventDao.deleteById(id)
    }

    /**
     * Returns only the events whose tokenSerial matches.
     */
    fun getEvents(tokenSerial: String): List<EventEntity> = eventDao.queryForEq("tokenSerial", tokenSerial)

    /**
     * Returns events for all tokens, newest date first. Passing false to orderBy means descending.
     */
    fun getDescOrderedEvents(): List<EventEntity> = eventDao.queryBuilder()
            .orderBy("date", false)
            .query()

    /**
     * The count covers every stored event, whatever its token.
     */
    fun getEventCount(): Long = eventDao.countOf()

    /**
     * Creates the four catalogue lists in the order items, barcodes, packages, groups, inside a
     * transaction block. Its only caller is replaceGoods.
     */
    private fun insertGoods(goodsItems: List<GoodsItemEntity>, goodsBarCodes: List<GoodsBarCodeEntity>, goodsItemPackages: List<GoodsItemPackageEntity>,
                    goodsGroups: List<GoodsGroupEntity>) {
        TransactionManager.callInTransaction(connectionSource) {
            goodsItemDao.create(goodsItems)
            goodsBarCodeDao.create(goodsBarCodes)
            goodsItemPackageDao.create(goodsItemPackages)
            goodsGroupDao.create(goodsGroups)
        }
    }

    /**
     * The catalogue is replaced whole: all four goods tables are emptied, then refilled from the
     * given lists within one transaction block, and nothing is merged with the previous rows.
     */
    fun replaceGoods(goodsItems: List<GoodsItemEntity>, goodsBarCodes: List<GoodsBarCodeEntity>, goodsItemPackages: List<GoodsItemPackageEntity>,
                     goodsGroups: List<GoodsGroupEntity>) {
        TransactionManager.callInTransaction(connectionSource) {
            clearGoods()
            insertGoods(goodsItems, goodsBarCodes, goodsItemPackages, goodsGroups)
        }
    }

    /**
     * A null parentId selects items with no group. That case needs isNull, because an equality
     * test against null matches no row. Items are ordered by goodName ascending, and each one
     * loads its barcodes and packages by goodId, adding two queries per item.
     */
    fun getGoodsItems(parentId: Long?): List<GoodsItemAndRelations> {
        val builder = goodsItemDao.queryBuilder()
        builder.orderBy("goodName", true)
        return (if (parentId != null) {
            builder.where().eq("groupId", parentId)
        } else {
            builder.where().isNull("groupId")
        }).query().map {
            GoodsItemAndRelations(it, goodsBarCodeDao.queryForEq("goodId", it.goodId), goodsItemPackageDao.queryForEq("goodId", it.goodId))
        }
    }

    /**
     * Same rule as getGoodsItems: null returns top-level groups through isNull, otherwise the
     * direct children of parentGroupId, ordered by groupName.
     */
    fun getGroups(parentGroupId: Long?): List<GoodsGroupEntity> = goodsGroupDao.queryBuilder()
            .orderBy("groupName", true)
            .let {
                if (parentGroupId != null) {
                    it.where().eq("parentGroupId", parentGroupId)
                } else {
                    it.where().isNull("parentGroupId")
                }
            }
            .query()

    /**
     * An item matches when goodName contains the query anywhere, or when one of its barcodes or
     * package barValues starts with the query. Example: "46" matches the name "Juice 460" and the
     * barcode "4601", but not the barcode "1460". Any % or _ in the query also acts as a LIKE
     * wildcard.
     */
    fun searchGoods(query: String): List<GoodsItemAndRelations> = goodsItemDao.queryBuilder()
            .let {
                // Each placeholder in the statement needs its own SelectArg, so there are three,
                // even though two receive the same value.
                val like = SelectArg()
                val likeStart = SelectArg()
                val likeStart2 = SelectArg()
                it.orderBy("goodName", true)
                        .where()
                        .like("goodName", like)
                        .or()
                        .`in`("goodId", goodsBarCodeDao.queryBuilder()
                                .selectColumns("goodId")
                                .apply { where().like("barValue", likeStart) })
                        .or()
                        .`in`("goodId", goodsItemPackageDao.queryBuilder()
                                .selectColumns("goodId")
                                .apply { where().like("barValue", likeStart2) })
                        .prepare()
                        .apply {
                            // Values are set after prepare, on the same SelectArg objects the
                            // prepared statement refers to. They are read when the query executes,
                            // and the text is bound as a parameter rather than pasted into the
                            // SQL.
                            like.setValue("%$query%")
                            likeStart.setValue("$query%")
                            likeStart2.setValue("$query%")
                        }
            }.let {
                // Runs the prepared search, then loads each found item's barcodes and packages by
                // goodId, just as getGoodsItems does.
                goodsItemDao.query(it).map {
                    GoodsItemAndRelations(it, goodsBarCodeDao.queryForEq("goodId", it.goodId), goodsItemPackageDao.queryForEq("goodId", it.goodId))
                }
            }
}
