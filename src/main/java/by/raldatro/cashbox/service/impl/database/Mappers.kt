/*
 * Converts the cash register's domain objects to and from the database entity classes, in both
 * directions, for cheques, Z reports with their counters, extras, events and the goods catalogue.
 * The entity side keeps only flat text and numbers: money amounts become BigDecimal strings, dates
 * become epoch milliseconds and currencies become enum names. Nested objects such as token
 * registration info, card checks and print lines become Gson JSON strings. Every cheque writer
 * checks that the domain id is non-null before copying it, and the readers parse each column back,
 * so a row with malformed numbers, an unknown currency name or broken JSON fails when it is read.
 * Child rows (sale items, report counters) are built by separate functions that take or copy the
 * parent id, and they are joined back to their parent only through the relation types or an
 * explicit argument.
 */
package by.raldatro.cashbox.service.impl.database

import by.raldatro.cashbox.domain.pojo.goods.GoodsBarCode
import by.raldatro.cashbox.domain.pojo.goods.GoodsGroup
import by.raldatro.cashbox.domain.pojo.goods.GoodsItem
import by.raldatro.cashbox.domain.pojo.goods.GoodsItemPackage
import by.raldatro.cashbox.service.common.pojo.Event
import by.raldatro.cashbox.service.common.pojo.Extra
import by.raldatro.cashbox.service.impl.database.entity.DepositEntity
import by.raldatro.cashbox.service.impl.database.entity.EventEntity
import by.raldatro.cashbox.service.impl.database.entity.ExtraEntity
import by.raldatro.cashbox.service.impl.database.entity.GoodsBarCodeEntity
import by.raldatro.cashbox.service.impl.database.entity.GoodsGroupEntity
import by.raldatro.cashbox.service.impl.database.entity.GoodsItemAndRelations
import by.raldatro.cashbox.service.impl.database.entity.GoodsItemEntity
import by.raldatro.cashbox.service.impl.database.entity.GoodsItemPackageEntity
import by.raldatro.cashbox.service.impl.database.entity.MoneyBackEntity
import by.raldatro.cashbox.service.impl.database.entity.MoneybackRollbackEntity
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
import by.raldatro.corelib.cashbox.pojo.cardcheck.CardCheck
import by.raldatro.corelib.cashbox.pojo.cheque.Cheque
import by.raldatro.corelib.cashbox.pojo.currency.Currency
import by.raldatro.corelib.cashbox.pojo.deposit.Deposit
import by.raldatro.corelib.cashbox.pojo.moneyback.MoneyBack
import by.raldatro.corelib.cashbox.pojo.pay.Pay
import by.raldatro.corelib.cashbox.pojo.printer.PrintLine
import by.raldatro.corelib.cashbox.pojo.report.ReportCounter
import by.raldatro.corelib.cashbox.pojo.report.XReport
import by.raldatro.corelib.cashbox.pojo.report.ZReport
import by.raldatro.corelib.cashbox.pojo.rollback.MoneybackRollback
import by.raldatro.corelib.cashbox.pojo.rollback.PayRollback
import by.raldatro.corelib.cashbox.pojo.rollback.Rollback
import by.raldatro.corelib.cashbox.pojo.sale.Sale
import by.raldatro.corelib.cashbox.pojo.token.TokenRegistrationInfo
import by.raldatro.corelib.cashbox.pojo.withdraw.Withdraw

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.math.BigDecimal
import java.util.Date
import java.util.UUID

// Gson type used to read stored print line lists back from JSON
private val printLineType = object : TypeToken<ArrayList<PrintLine>>() {}.type

/**
 * Rebuilds a deposit cheque from its row by parsing tokenInfo from JSON first and then assembling
 * the header, the single-sum totals and the id. Malformed totals text makes BigDecimal throw
 * NumberFormatException, and a currency name that matches no Currency constant makes valueOf throw
 * IllegalArgumentException.
 */
fun DepositEntity.toDeposit(): Deposit {
    val tokenRegistrationInfo = Gson().fromJson(this.tokenInfo, TokenRegistrationInfo::class.java)
    return Deposit(
        Cheque.Header(
            shiftId = this.shiftId,
            cashierId = this.cashierId,
            tokenInfo = tokenRegistrationInfo,
            number = this.number,
            date = Date(this.date),
            currency = Currency.valueOf(this.currency),
            extras = this.extras
        ),
        Deposit.Totals(
            sum = BigDecimal(this.totals)
        ),
        id = this.id
    )
}

/**
 * Flattens a deposit into a new DepositEntity and is the inverse of toDeposit, so the two must
 * keep the same field encodings or stored rows stop reading back.
 */
fun Deposit.toDepositEntity(): DepositEntity {
    return DepositEntity().apply {
        // checkNotNull throws IllegalStateException when the deposit has no id yet, so an id must
        // be assigned before the cheque is converted.
        id = checkNotNull(this@toDepositEntity.id)
        shiftId = this@toDepositEntity.header.shiftId
        cashierId = this@toDepositEntity.header.cashierId
        tokenInfo = Gson().toJson(this@toDepositEntity.header.tokenInfo)
        // BigDecimal.toString keeps the scale, so a sum of 12.50 is stored as the text 12.50 and
        // BigDecimal("12.50") restores the same value and scale. Very small or very large values
        // may come out in exponent form, which the constructor also accepts.
        totals = this@toDepositEntity.totals.sum.toString()
        number = this@toDepositEntity.header.number
        // Stored as epoch milliseconds, and Date(this.date) on read restores the same instant. For
        // example, 1000 becomes a Date one second after the epoch.
        date = this@toDepositEntity.header.date.time
        // Stored by enum constant name, which Currency.valueOf must match exactly on read, so
        // renaming a constant breaks rows written earlier.
        currency = this@toDepositEntity.header.currency.name
        extras = this@toDepositEntity.header.extras
    }
}

/**
 * Uses the same layout and decoding as toDeposit, for a withdraw cheque; only the Totals type
 * differs.
 */
fun WithdrawEntity.toWithdraw(): Withdraw {
    val tokenRegistrationInfo = Gson().fromJson(this.tokenInfo, TokenRegistrationInfo::class.java)
    return Withdraw(
        Cheque.Header(
            shiftId = this.shiftId,
            cashierId = this.cashierId,
            tokenInfo = tokenRegistrationInfo,
            number = this.number,
            date = Date(this.date),
            currency = Currency.valueOf(this.currency),
            extras = this.extras
        ),
        Withdraw.Totals(
            sum = BigDecimal(this.totals)
        ),
        id = this.id
    )
}

/**
 * Mirrors toDepositEntity for withdraws, with the same id requirement and encodings.
 */
fun Withdraw.toWithdrawEntity(): WithdrawEntity {
    return WithdrawEntity().apply {
        id = checkNotNull(this@toWithdrawEntity.id)
        shiftId = this@toWithdrawEntity.header.shiftId
        cashierId = this@toWithdrawEntity.header.cashierId
        tokenInfo = Gson().toJson(this@toWithdrawEntity.header.tokenInfo)
        totals = this@toWithdrawEntity.totals.sum.toString()
        number = this@toWithdrawEntity.header.number
        date = this@toWithdrawEntity.header.date.time
        currency = this@toWithdrawEntity.header.currency.name
        extras = this@toWithdrawEntity.header.extras
    }
}

/**
 * Writes only the sale's own row. Its items are produced separately by getItemEntities and must be
 * stored with it so that toSale can rebuild the full cheque from SaleAndItems.
 */
fun Sale.toSaleEntity(): SaleEntity {
    return SaleEntity().apply {
        id = checkNotNull(this@toSaleEntity.id)
        shiftId = this@toSaleEntity.header.shiftId
        cashierId = this@toSaleEntity.header.cashierId
        tokenInfo = Gson().toJson(this@toSaleEntity.header.tokenInfo)
        number = this@toSaleEntity.header.number
        date = this@toSaleEntity.header.date.time
        currency = this@toSaleEntity.header.currency.name
        // Subtotals and totals are split into one text column per BigDecimal, so every column that
        // toSale reads must match a field written here.
        subTotalsSum = this@toSaleEntity.subTotals.sum.toString()
        subTotalsDiscount = this@toSaleEntity.subTotals.discount.toString()
        totals = this@toSaleEntity.totals.sum.toString()
        totalsCashlessSum = this@toSaleEntity.totals.cashlessSum.toString()
        totalsCashSum = this@toSaleEntity.totals.cashSum.toString()
        totalsOtherSum = this@toSaleEntity.totals.otherSum.toString()
        overage = this@toSaleEntity.totals.overage.toString()
        // The card check is stored as JSON. If it is null, Gson writes the text null, which reads
        // back as null in toSale.
        cardCheck = Gson().toJson(this@toSaleEntity.cardCheck)
        // cancelled is not set here, and no mapper in this file writes it, while toSale and
        // toMoneyBack read it. A new entity therefore carries whatever default the entity class
        // gives that field.
        extras = this@toSaleEntity.header.extras
    }
}

/**
 * Builds one SaleItemEntity per sale item, in list order, each pointing back to this sale through
 * parentType SALE and parentId. The sale's id is checked inside the loop, so a sale with no items
 * returns an empty list without the check ever running.
 */
fun Sale.getItemEntities(): List<SaleItemEntity> {
    val items = mutableListOf<SaleItemEntity>()
    this@getItemEntities.items.forEach {
        items.add(
            SaleItemEntity().apply {
                // Makes a fresh random UUID on every call, so calling this twice for the same sale
                // yields item rows with different ids.
                id = UUID.randomUUID().toString()
                parentType = SaleItemEntity.ParentType.SALE.value
                parentId = checkNotNull(this@getItemEntities.id)
                type = it.info.type
                // The item info's id is kept in the section column, and toSale and toSaleItem read
                // it back from section.
                section = it.info.id
                productName = it.info.productName
                amount = it.info.amount.toString()
                quantity = it.info.quantity.toString()
                sum = it.sum.toString()
                discount = it.discount.toString()
                printInfo = Gson().toJson(it.info.printInfo)
                // vat is optional. A null vat stays null here and reads back as null; any other
                // value round-trips through its string form.
                vat = it.vat?.toString()
            }
        )
    }
    return items
}

/**
 * Rebuilds a full sale from the joined sale row and its item rows. One Gson instance serves all
 * JSON fields, and the header, subtotals and totals are decoded from the sale row. The items are
 * mapped in the order the relation supplies them.
 */
fun SaleAndItems.toSale(): Sale {
    val gson = Gson()
    val header = this.saleEntity.let {
        Cheque.Header(
            shiftId = it.shiftId,
            cashierId = it.cashierId,
            tokenInfo = gson.fromJson(it.tokenInfo, TokenRegistrationInfo::class.java),
            number = it.number,
            date = Date(it.date),
            currency = Currency.valueOf(it.currency),
            extras = it.extras
        )
    }
    val subTotals = this.saleEntity.let {
        Sale.SubTotals(
            sum = BigDecimal(it.subTotalsSum),
            discount = BigDecimal(it.subTotalsDiscount)
        )
    }
    // Five separate text columns feed the totals, and each must hold text BigDecimal accepts, or
    // the whole sale fails to load.
    val totals = this.saleEntity.let {
        Sale.Totals(
            sum = BigDecimal(it.totals),
            cashlessSum = BigDecimal(it.totalsCashlessSum),
            cashSum = BigDecimal(it.totalsCashSum),
            otherSum = BigDecimal(it.totalsOtherSum),
            overage = BigDecimal(it.overage)
        )
    }
    // Each item row is decoded the same way as in toSaleItem. printInfo uses printLineType so that
    // the list elements come back as PrintLine objects.
    val items = this.items.map { item ->
        Sale.Item(
            info = item.let {
                Sale.ItemInfo(
                    type = it.type,
                    id = it.section,
                    productName = it.productName,
                    quantity = BigDecimal(it.quantity),
                    amount = BigDecimal(it.amount),
                    printInfo = gson.fromJson(it.printInfo, printLineType)
                )
            },
            sum = BigDecimal(item.sum),
            discount = BigDecimal(item.discount),
            vat = item.vat?.run { BigDecimal(this) }
        )
    }

    // canceled comes from the row's cancelled column, and cardCheck from the JSON text written by
    // toSaleEntity.
    return Sale(
        header = header,
        items = items,
        subTotals = subTotals,
        totals = totals,
        canceled = this.saleEntity.cancelled,
        cardCheck = gson.fromJson(this.saleEntity.cardCheck, CardCheck::class.java),
        id = this.saleEntity.id
    )
}

/**
 * Decodes a single item row without its parent sale. printLineType carries the full generic list
 * type; with a plain ArrayList class, type erasure would leave Gson building its own default
 * objects instead of PrintLine.
 */
fun SaleItemEntity.toSaleItem(): Sale.Item {
    return Sale.Item(
        info = Sale.ItemInfo(
            type = this.type,
            id = this.section,
            productName = this.productName,
            quantity = BigDecimal(this.quantity),
            amount = BigDecimal(this.amount),
            printInfo = Gson().fromJson(this.printInfo, printLineType)
        ),
        sum = BigDecimal(this.sum),
        discount = BigDecimal(this.discount),
        vat = this.vat?.run { BigDecimal(this) }
    )
}

/**
 * Writes the money-back row. Its single item goes into a separate SaleItemEntity made by
 * getItemEntity, and toMoneyBack needs both rows back.
 */
fun MoneyBack.toMoneyBackEntity(): MoneyBackEntity {
    // One Gson instance is shared by the token info and card check fields.
    val gson = Gson()
    return MoneyBackEntity().apply {
        id = checkNotNull(this@toMoneyBackEntity.id)
        shiftId = this@toMoneyBackEntity.header.shiftId
        cashierId = this@toMoneyBackEntity.header.cashierId
        tokenInfo = gson.toJson(this@toMoneyBackEntity.header.tokenInfo)
        number = this@toMoneyBackEntity.header.number
        date = this@toMoneyBackEntity.header.date.time
        currency = this@toMoneyBackEntity.header.currency.name
        totals = this@toMoneyBackEntity.totals.sum.toString()
        totalsCashlessSum = this@toMoneyBackEntity.totals.cashlessSum.toString()
        totalsCashSum = this@toMoneyBackEntity.totals.cashSum.toString()
        cardCheck = gson.toJson(this@toMoneyBackEntity.cardCheck)
        extras = this@toMoneyBackEntity.header.extras
    }
}

/**
 * Builds the one item row for a money back. It is marked with parentType MONEY_BACK so it can
 * share the sale item table with sale items and still be told apart by its parent type. Its sum is
 * the money back's total sum, not a per-item value.
 */
fun MoneyBack.getItemEntity(): SaleItemEntity {
    return SaleItemEntity().apply {
        id = UUID.randomUUID().toString()
        parentType = SaleItemEntity.ParentType.MONEY_BACK.value
        // Throws IllegalStateException if the money back has no id, which also keeps the item row
        // from being written without a parent.
        parentId = checkNotNull(this@getItemEntity.id)
        type = this@getItemEntity.itemInfo.type
        section = this@getItemEntity.itemInfo.id
        productName = this@getItemEntity.itemInfo.productName
        amount = this@getItemEntity.itemInfo.amount.toString()
        quantity = this@getItemEntity.itemInfo.quantity.toString()
        sum = this@getItemEntity.totals.sum.toString()
        // No discount is kept for a money-back item, so this column always holds the fixed text
        // 0.00, which BigDecimal parses as zero with scale 2.
        discount = "0.00"
        printInfo = Gson().toJson(this@getItemEntity.itemInfo.printInfo)
    }
}

/**
 * Combines the money-back row with the item row the caller passes in. Nothing here compares the
 * item's parentId with this.id, so the caller must pair them. Only the item's info fields are
 * read; its sum and discount are not used, and the totals come from the money-back row.
 */
fun MoneyBackEntity.toMoneyBack(saleItemEntity: SaleItemEntity): MoneyBack {
    val gson = Gson()
    return MoneyBack(
        header = Cheque.Header(
            shiftId = this.shiftId,
            cashierId = this.cashierId,
            tokenInfo = gson.fromJson(this.tokenInfo, TokenRegistrationInfo::class.java),
            number = this.number,
            date = Date(this.date),
            currency = Currency.valueOf(this.currency),
            extras = this.extras
        ),
        totals = MoneyBack.Totals(
            sum = BigDecimal(this.totals),
            cashlessSum = BigDecimal(this.totalsCashlessSum),
            cashSum = BigDecimal(this.totalsCashSum)
        ),
        itemInfo = Sale.ItemInfo(
            type = saleItemEntity.type,
            id = saleItemEntity.section,
            productName = saleItemEntity.productName,
            quantity = BigDecimal(saleItemEntity.quantity),
            amount = BigDecimal(saleItemEntity.amount),
            printInfo = gson.fromJson(saleItemEntity.printInfo, printLineType)
        ),
        canceled = this.cancelled,
        cardCheck = gson.fromJson(this.cardCheck, CardCheck::class.java),
        id = this.id
    )
}

/**
 * Writes a rollback row with four total columns and a parentNumber copied unchanged from the
 * domain object.
 */
fun Rollback.toRollbackEntity(): RollbackEntity {
    val gson = Gson()
    return RollbackEntity().apply {
        id = checkNotNull(this@toRollbackEntity.id)
        shiftId = this@toRollbackEntity.header.shiftId
        cashierId = this@toRollbackEntity.header.cashierId
        tokenInfo = gson.toJson(this@toRollbackEntity.header.tokenInfo)
        number = this@toRollbackEntity.header.number
        date = this@toRollbackEntity.header.date.time
        currency = this@toRollbackEntity.header.currency.name
        parentNumber = this@toRollbackEntity.parentNumber
        totals = this@toRollbackEntity.totals.sum.toString()
        totalsCashlessSum = this@toRollbackEntity.totals.cashlessSum.toString()
        totalsCashSum = this@toRollbackEntity.totals.cashSum.toString()
        totalsOtherSum = this@toRollbackEntity.totals.otherSum.toString()
        cardCheck = gson.toJson(this@toRollbackEntity.cardCheck)
        extras = this@toRollbackEntity.header.extras
    }
}

/**
 * Inverse of toRollbackEntity, so each total column must hold text that BigDecimal accepts.
 */
fun RollbackEntity.toRollback(): Rollback {
    val gson = Gson()
    return Rollback(
        header = Cheque.Header(
            shiftId = this.shiftId,
            cashierId = this.cashierId,
            tokenInfo = gson.fromJson(this.tokenInfo, TokenRegistrationInfo::class.java),
            number = this.number,
            date = Date(this.date),
            currency = Currency.valueOf(this.currency),
            extras = this.extras
        ),
        totals = Rollback.Totals(
            sum = BigDecimal(this.totals),
            cashlessSum = BigDecimal(this.totalsCashlessSum),
            cashSum = BigDecimal(this.totalsCashSum),
            otherSum = BigDecimal(this.totalsOtherSum)
        ),
        parentNumber = this.parentNumber,
        cardCheck = gson.fromJson(this.cardCheck, CardCheck::class.java),
        id = this.id
    )
}

/**
 * Writes the Z report's own row, flattening the nested X report fields into columns. The
 * per-currency counters are not stored here; each one goes through toReportCounterEntity with this
 * report's id. Unlike the cheque writers, this copies the id without a null check.
 */
fun ZReport.toZReportEntity(): ZReportEntity {
    return ZReportEntity().apply {
        id = this@toZReportEntity.id
        shiftId = this@toZReportEntity.shiftId
        tokenInfo = Gson().toJson(this@toZReportEntity.xReport.tokenInfo)
        date = this@toZReportEntity.date.time
        cashRegisterId = this@toZReportEntity.xReport.cashRegisterId
        reportNumber = this@toZReportEntity.xReport.reportNumber
        shiftOpenDate = this@toZReportEntity.xReport.shiftOpenDate.time
        salesCount = this@toZReportEntity.xReport.salesCount
        firstSaleNumber = this@toZReportEntity.xReport.firstSaleNumber
        lastSaleNumber = this@toZReportEntity.xReport.lastSaleNumber
        // A new entity always starts with a print counter of 1, and toZReport does not read this
        // column back into the domain object.
        printCounter = 1
        unp = this@toZReportEntity.xReport.unp
        extras = this@toZReportEntity.extras
        documentNumber = this@toZReportEntity.documentNumber
    }
}

/**
 * Builds one counter row. The zReportId argument links it to its Z report, and
 * ZReportAndCounters.toZReport turns the gathered rows back into the report's counter list.
 */
fun ReportCounter.toReportCounterEntity(zReportId: String): ReportCounterEntity {
    return ReportCounterEntity().apply {
        // Makes a new random id on every call, so repeated calls for the same counter produce rows
        // with distinct ids.
        id = UUID.randomUUID().toString()
        // Inside apply, the parameter shadows the entity property of the same name. Without the
        // explicit this, the left side would refer to the parameter, which cannot be assigned.
        this.zReportId = zReportId
        currency = this@toReportCounterEntity.currency.name
        // Counts are copied as numbers, while every sum is stored as BigDecimal text, matching the
        // decoding in toReportCounter.
        cashIn = this@toReportCounterEntity.cashIn.toString()
        saleCount = this@toReportCounterEntity.saleCount
        saleSum = this@toReportCounterEntity.saleSum.toString()
        saleCashlessSum = this@toReportCounterEntity.saleCashlessSum.toString()
        saleCashSum = this@toReportCounterEntity.saleCashSum.toString()
        moneyBackCount = this@toReportCounterEntity.moneyBackCount
        moneyBackSum = this@toReportCounterEntity.moneyBackSum.toString()
        depositCount = this@toReportCounterEntity.depositCount
        depositSum = this@toReportCounterEntity.depositSum.toString()
        withdrawCount = this@toReportCounterEntity.withdrawCount
        withdrawSum = this@toReportCounterEntity.withdrawSum.toString()
        cancelCount = this@toReportCounterEntity.cancelCount
        cancelSum = this@toReportCounterEntity.cancelSum.toString()
        rollbackCount = this@toReportCounterEntity.rollbackCount
        rollbackSum = this@toReportCounterEntity.rollbackSum.toString()
        correctionCount = this@toReportCounterEntity.correctionCount
        correctionSum = this@toReportCounterEntity.correctionSum.toString()
        payCount = this@toReportCounterEntity.payCount
        paySum = this@toReportCounterEntity.paySum.toString()
        payRollbackCount = this@toReportCounterEntity.payRollbackCount
        payRollbackSum = this@toReportCounterEntity.payRollbackSum.toString()
        moneybackRollbackCount = this@toReportCounterEntity.moneybackRollbackCount
        moneybackRollbackSum = this@toReportCounterEntity.moneybackRollbackSum.toString()
        incomeBalance = this@toReportCounterEntity.incomeBalance.toString()
    }
}

/**
 * Rebuilds the Z report from its row and its counter rows, nesting the X report fields again and
 * mapping each counter with toReportCounter. The counters keep whatever order the relation
 * supplies.
 */
fun ZReportAndCounters.toZReport(): ZReport {
    return zReport.let { zReport ->
        ZReport(
            id = zReport.id,
            shiftId = zReport.shiftId,
            date = Date(zReport.date),
            xReport = XReport(
                cashRegisterId = zReport.cashRegisterId,
                reportNumber = zReport.reportNumber,
                shiftOpenDate = Date(zReport.shiftOpenDate),
                reportCounters = counters.map { it.toReportCounter() },
                salesCount = zReport.salesCount,
                firstSaleNumber = zReport.firstSaleNumber,
                lastSaleNumber = zReport.lastSaleNumber,
                unp = zReport.unp,
                tokenInfo = Gson().fromJson(zReport.tokenInfo, TokenRegistrationInfo::class.java)
            ),
            documentNumber = zReport.documentNumber,
            extras = zReport.extras
        )
    }
}

/**
 * Parses each stored sum with BigDecimal, so any malformed text throws NumberFormatException. The
 * currency is decoded by name.
 */
fun ReportCounterEntity.toReportCounter(): ReportCounter {
    return ReportCounter(
        currency = Currency.valueOf(this.currency),
        cashIn = BigDecimal(this.cashIn),
        saleCount = this.saleCount,
        saleSum = BigDecimal(this.saleSum),
        saleCashlessSum = BigDecimal(this.saleCashlessSum),
        saleCashSum = BigDecimal(this.saleCashSum),
        moneyBackCount = this.moneyBackCount,
        moneyBackSum = BigDecimal(this.moneyBackSum),
        depositCount = this.depositCount,
        depositSum = BigDecimal(this.depositSum),
        withdrawCount = this.withdrawCount,
        withdrawSum = BigDecimal(this.withdrawSum),
        cancelCount = this.cancelCount,
        cancelSum = BigDecimal(this.cancelSum),
        rollbackCount = this.rollbackCount,
        rollbackSum = BigDecimal(this.rollbackSum),
        correctionCount = this.correctionCount,
        correctionSum = BigDecimal(this.correctionSum),
        payCount = this.payCount,
        paySum = BigDecimal(this.paySum),
        payRollbackCount = this.payRollbackCount,
        payRollbackSum = BigDecimal(this.payRollbackSum),
        moneybackRollbackCount = this.moneybackRollbackCount,
        moneybackRollbackSum = BigDecimal(this.moneybackRollbackSum),
        incomeBalance = BigDecimal(this.incomeBalance)
    )
}

/**
 * Writes a pay cheque with a single total. cancelled is not written here, although toPay reads it.
 */
fun Pay.toPayEntity(): PayEntity {
    return PayEntity().apply {
        id = checkNotNull(this@toPayEntity.id)
        shiftId = this@toPayEntity.header.shiftId
        cashierId = this@toPayEntity.header.cashierId
        tokenInfo = Gson().toJson(this@toPayEntity.header.tokenInfo)
        totals = this@toPayEntity.totals.sum.toString()
        number = this@toPayEntity.header.number
        date = this@toPayEntity.header.date.time
        currency = this@toPayEntity.header.currency.name
        extras = this@toPayEntity.header.extras
    }
}

/**
 * Works like toPayEntity, plus the parentNumber copied from the pay rollback.
 */
fun PayRollback.toPayRollbackEntity(): PayRollbackEntity {
    return PayRollbackEntity().apply {
        id = checkNotNull(this@toPayRollbackEntity.id)
        shiftId = this@toPayRollbackEntity.header.shiftId
        cashierId = this@toPayRollbackEntity.header.cashierId
        tokenInfo = Gson().toJson(this@toPayRollbackEntity.header.tokenInfo)
        totals = this@toPayRollbackEntity.totals.sum.toString()
        number = this@toPayRollbackEntity.header.number
        date = this@toPayRollbackEntity.header.date.time
        currency = this@toPayRollbackEntity.header.currency.name
        extras = this@toPayRollbackEntity.header.extras
        parentNumber = this@toPayRollbackEntity.parentNumber
    }
}

/**
 * Writes a money-back rollback with three total columns and parentNumber. Unlike MoneyBack, it has
 * no separate item row.
 */
fun MoneybackRollback.toMoneybackRollbackEntity(): MoneybackRollbackEntity {
    val gson = Gson()
    return MoneybackRollbackEntity().apply {
        id = checkNotNull(this@toMoneybackRollbackEntity.id)
        shiftId = this@toMoneybackRollbackEntity.header.shiftId
        cashierId = this@toMoneybackRollbackEntity.header.cashierId
        tokenInfo = gson.toJson(this@toMoneybackRollbackEntity.header.tokenInfo)
        number = this@toMoneybackRollbackEntity.header.number
        date = this@toMoneybackRollbackEntity.header.date.time
        currency = this@toMoneybackRollbackEntity.header.currency.name
        parentNumber = this@toMoneybackRollbackEntity.parentNumber
        totals = this@toMoneybackRollbackEntity.totals.sum.toString()
        totalsCashlessSum = this@toMoneybackRollbackEntity.totals.cashlessSum.toString()
        totalsCashSum = this@toMoneybackRollbackEntity.totals.cashSum.toString()
        cardCheck = gson.toJson(this@toMoneybackRollbackEntity.cardCheck)
        extras = this@toMoneybackRollbackEntity.header.extras
    }
}

/**
 * Inverse of toMoneybackRollbackEntity, sharing one Gson instance for the token info and the card
 * check.
 */
fun MoneybackRollbackEntity.toMoneybackRollback(): MoneybackRollback {
    val gson = Gson()
    return MoneybackRollback(
        header = Cheque.Header(
            shiftId = this.shiftId,
            cashierId = this.cashierId,
            tokenInfo = gson.fromJson(this.tokenInfo, TokenRegistrationInfo::class.java),
            number = this.number,
            date = Date(this.date),
            currency = Currency.valueOf(this.currency),
            extras = this.extras
        ),
        totals = MoneybackRollback.Totals(
            sum = BigDecimal(this.totals),
            cashlessSum = BigDecimal(this.totalsCashlessSum),
            cashSum = BigDecimal(this.totalsCashSum)
        ),
        parentNumber = this.parentNumber,
        cardCheck = gson.fromJson(this.cardCheck, CardCheck::class.java),
        id = this.id
    )
}

/**
 * Rebuilds a pay cheque, including its canceled flag from the cancelled column.
 */
fun PayEntity.toPay(): Pay {
    return Pay(
        Cheque.Header(
            shiftId = this.shiftId,
            cashierId = this.cashierId,
            tokenInfo = Gson().fromJson(this.tokenInfo, TokenRegistrationInfo::class.java),
            number = this.number,
            date = Date(this.date),
            currency = Currency.valueOf(this.currency),
            extras = this.extras
        ),
        Pay.Totals(
            sum = BigDecimal(this.totals)
        ),
        canceled = this.cancelled,
        id = this.id
    )
}

/**
 * Rebuilds a pay rollback. Unlike toPay, it reads no cancelled flag.
 */
fun PayRollbackEntity.toPayRollback(): PayRollback {
    return PayRollback(
        Cheque.Header(
            shiftId = this.shiftId,
            cashierId = this.cashierId,
            tokenInfo = Gson().fromJson(this.tokenInfo, TokenRegistrationInfo::class.java),
            number = this.number,
            date = Date(this.date),
            currency = Currency.valueOf(this.currency),
            extras = this.extras
        ),
        PayRollback.Totals(
            sum = BigDecimal(this.totals)
        ),
        parentNumber = this.parentNumber,
        id = this.id
    )
}

/**
 * Copies the three extra fields one to one, with no conversion.
 */
fun Extra.toExtraEntity(): ExtraEntity {
    return ExtraEntity().apply {
        this.docId             = this@toExtraEntity.docId
        this.extra             = this@toExtraEntity.extra
        this.tokenSerial       = this@toExtraEntity.tokenSerial
    }
}

fun ExtraEntity.toExtra(): Extra {
    return Extra(
        docId = this.docId,
        tokenSerial = this.tokenSerial,
        extra = this.extra
    )
}

/**
 * Copies the event's fields but not its id, so the entity keeps the id its class starts with, and
 * toEvent reads whatever id the entity holds.
 */
fun Event.toEventEntity(): EventEntity {
    return EventEntity().apply {
        tokenSerial         = this@toEventEntity.tokenSerial
        cashRegisterId      = this@toEventEntity.cashRegisterId
        code                = this@toEventEntity.code
        date                = this@toEventEntity.date
        param               = this@toEventEntity.param
        attachment          = this@toEventEntity.attachment
    }
}

fun EventEntity.toEvent(): Event {
    return Event(
        id                  = this.id,
        tokenSerial       = this.tokenSerial,
        cashRegisterId      = this.cashRegisterId,
        code                = this.code,
        date                = this.date,
        param               = this.param,
        attachment          = this.attachment
    )
}

/**
 * packQuantity is required and stored as text, while a null discountValue stays null through the
 * safe call.
 */
fun GoodsItemPackage.toEntity(): GoodsItemPackageEntity {
    return GoodsItemPackageEntity().apply {
        packId = this@toEntity.packId
        barKind = this@toEntity.barKind
        barValue = this@toEntity.barValue
        goodId = this@toEntity.goodId
        packQuantity = this@toEntity.packQuantity.toString()
        unit = this@toEntity.unit
        discountType = this@toEntity.discountType
        discountValue = this@toEntity.discountValue?.toString()
    }
}

/**
 * Copies the bar code's fields one to one, with no conversion.
 */
fun GoodsBarCode.toEntity(): GoodsBarCodeEntity {
    return GoodsBarCodeEntity().apply {
        barId = this@toEntity.barId
        barKind = this@toEntity.barKind
        barValue = this@toEntity.barValue
        goodId = this@toEntity.goodId
        isMain = this@toEntity.isMain
    }
}

/**
 * Writes only the goods item row. Its packages and bar codes are separate rows made by their own
 * toEntity functions and are joined again through GoodsItemAndRelations.
 */
fun GoodsItem.toEntity(): GoodsItemEntity {
    return GoodsItemEntity().apply {
        goodId = this@toEntity.goodId
        goodName = this@toEntity.goodName
        groupId = this@toEntity.groupId
        isService = this@toEntity.isService
        isWeight = this@toEntity.isWeight
        // quantity and discountValue are optional and stay null when absent, while sellPrice is
        // required and always stored as text.
        quantity = this@toEntity.quantity?.toString()
        sellPrice = this@toEntity.sellPrice.toString()
        sellVatId = this@toEntity.sellVatId
        unit = this@toEntity.unit
        vendorCode = this@toEntity.vendorCode
        externalId = this@toEntity.externalId
        discountType = this@toEntity.discountType
        discountValue = this@toEntity.discountValue?.toString()
        sellCurrIso = this@toEntity.sellCurrIso
    }
}

fun GoodsGroup.toEntity(): GoodsGroupEntity {
    return GoodsGroupEntity().apply {
        groupId = this@toEntity.groupId
        groupName = this@toEntity.groupName
        parentGroupId = this@toEntity.parentGroupId
        externalId = this@toEntity.externalId
    }
}

fun GoodsItemAndRelations.toDomain(): GoodsItem {
    return GoodsItem(
        externalId = this.goodsItemEntity.externalId,
        goodId = this.goodsItemEntity.goodId,
        goodName = this.goodsItemEntity.goodName,
        groupId = this.goodsItemEntity.groupId,
        isService = this.goodsItemEntity.isService,
        isWeight = this.goodsItemEntity.isWeight,
        quantity = this.goodsItemEntity.quantity?.let { BigDecimal(it) },
        sellPrice = BigDecimal(this.goodsItemEntity.sellPrice),
        sellVatId = this.goodsItemEntity.sellVatId,
        unit = this.goodsItemEntity.unit,
        vendorCode = this.goodsItemEntity.vendorCode,
        discountType = this.goodsItemEntity.discountType,
        discountValue = this.goodsItemEntity.discountValue?.let { BigDecimal(it) },
        sellCurrIso = this.goodsItemEntity.sellCurrIso,
        addPackList = this.packs.map(GoodsItemPackageEntity::toDomain),
        barCodeList = this.barCodes.map(GoodsBarCodeEntity::toDomain)
    )
}

fun GoodsBarCodeEntity.toDomain(): GoodsBarCode {
    return GoodsBarCode(
        barId = this.barId,
        barKind = this.barKind,
        barValue = this.barValue,
        goodId = this.goodId,
        isMain = this.isMain
    )
}

/**
 * Inverse of GoodsItemPackage.toEntity, so packQuantity must hold valid BigDecimal text, while a
 * missing discountValue returns as null.
 */
fun GoodsItemPackageEntity.toDomain(): GoodsItemPackage {
    return GoodsItemPackage (
        barKind = this.barKind,
        barValue = this.barValue,
        goodId = this.goodId,
        packId = this.packId,
        packQuantity = BigDecimal(this.packQuantity),
        unit = this.unit,
        discountType = this.discountType,
        discountValue = this.discountValue?.let { BigDecimal(it) }
    )
}

/**
 * Copies the group's fields back into the domain GoodsGroup one to one.
 */
fun GoodsGroupEntity.toDomain(): GoodsGroup {
    return GoodsGroup(
        externalId = this.externalId,
        groupId = this.groupId,
        groupName = this.groupName,
        parentGroupId = this.parentGroupId
    )
}
