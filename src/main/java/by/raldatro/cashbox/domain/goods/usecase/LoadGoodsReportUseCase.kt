/*
 * Builds a goods sales report for the currently opened shift. The shift id is read from
 * preferences, then the shift's not-cancelled sales and money-backs are zipped with the token
 * repository's credentials and information. Sales are grouped by currency, and each currency
 * becomes a report group whose items merge sale lines by item id. Money-backs are then added to
 * the group of their currency, and a group is created if that currency has only refunds. Empty
 * seller name or address become null in the report.
 */
package by.raldatro.cashbox.domain.goods.usecase

import by.raldatro.cashbox.domain.pojo.goods.GoodsReport
import by.raldatro.corelib.cashbox.cheque.ChequeRepository
import by.raldatro.corelib.cashbox.pojo.sale.Sale
import by.raldatro.corelib.cashbox.prefs.PrefsRepository
import by.raldatro.corelib.cashbox.token.TokenRepository
import by.raldatro.corelib.domain.executor.Executors
import by.raldatro.corelib.domain.usecase.SingleUseCase
import io.reactivex.rxkotlin.Singles
import java.math.BigDecimal
import javax.inject.Inject

class LoadGoodsReportUseCase @Inject constructor(
        private val tokenRepository: TokenRepository,
        private val prefsRepository: PrefsRepository,
        private val chequeRepository: ChequeRepository,
        executors: Executors
) : SingleUseCase<GoodsReport, Void>(executors) {

    /**
     * The shift id is read once when buildUseCase runs, not on subscription, so a Single built
     * before a shift change still reports the old shift.
     */
    override fun buildUseCase(params: Void?) = prefsRepository.getOpenedShiftParams().shiftId.let { shiftId ->

        Singles.zip(
                Singles.zip(
                        chequeRepository.getNotCancelledSales(shiftId),
                        chequeRepository.getMoneyBacks(shiftId)
                ),
                tokenRepository.getCredentials(),
                tokenRepository.getInformation()
        )
                .map {
                    // The zip result is Triple(Pair(sales, moneyBacks), credentials, information),
                    // so the nested zip of the two cheque queries explains the first.first and
                    // first.second access.
                    val allSales = it.first.first
                    val allMoneyBacks = it.first.second
                    val creds = it.second
                    val info = it.third

                    // groupBy keeps first-seen order, so groups follow the order in which
                    // currencies first appear in sales, then any refund-only currencies.
                    val groups = arrayListOf<GoodsReport.Group>()

                    allSales
                            .groupBy { it.header.currency }
                            .forEach {
                                val currency = it.key
                                val checksList = it.value
                                // Discount is the sum of subTotals.discount over every sale in
                                // this currency; items do not carry it.
                                val discount = checksList.fold(BigDecimal.ZERO) { acc: BigDecimal, check: Sale ->
                                    acc.add(check.subTotals.discount)
                                }
                                val items = arrayListOf<GoodsReport.Item>()

                                // Lines of all sales in the currency are merged by item id: name
                                // and amount come from the first line, while count and sum are
                                // added up. For example, lines for id 5 with quantity 1 and sum 3,
                                // then quantity 2 and sum 6, give count 3 and sum 9. A differing
                                // amount on later lines is ignored.
                                checksList
                                        .flatMap { it.items }
                                        .groupBy { it.info.id }
                                        .forEach {
                                            items.add(GoodsReport.Item(
                                                    id = it.key,
                                                    name = it.value[0].info.productName,
                                                    count = it.value.fold(BigDecimal.ZERO) { acc: BigDecimal, item: Sale.Item ->
                                                        acc.add(item.info.quantity)
                                                    },
                                                    amount = it.value[0].info.amount,
                                                    sum = it.value.fold(BigDecimal.ZERO) { acc: BigDecimal, item: Sale.Item ->
                                                        acc.add(item.sum)
                                                    }
                                            ))
                                        }

                                // The money-back list starts empty and mutable so the refund pass
                                // below can append to it.
                                groups.add(GoodsReport.Group(
                                        currency,
                                        items,
                                        discount,
                                        arrayListOf()
                                ))
                            }

                    allMoneyBacks
                            .groupBy { it.header.currency }
                            .forEach {
                                val currency = it.key
                                val moneybacksList = it.value

                                if (moneybacksList.isNotEmpty()) {
                                    // An existing sales group for the currency is reused;
                                    // otherwise a group with no sale items and zero discount is
                                    // created and appended, so refund-only currencies still
                                    // appear.
                                    val group = groups.firstOrNull { it.currency == currency }
                                            ?: GoodsReport.Group(currency, emptyList(), BigDecimal.ZERO, arrayListOf()).apply {
                                                groups.add(this)
                                            }

                                    // Each money-back becomes its own item, unlike sales, with no
                                    // merging by id, and its sum comes from totals.sum.
                                    moneybacksList.forEach {
                                        group.moneyBackItems.add(
                                                GoodsReport.Item(
                                                        id = it.itemInfo.id,
                                                        name = it.itemInfo.productName,
                                                        count = it.itemInfo.quantity,
                                                        amount = it.itemInfo.amount,
                                                        sum = it.totals.sum
                                                )
                                        )
                                    }
                                }
                            }

                    return@map GoodsReport(
                            groups = groups,
                            organizationName = info.organizationName,
                            address = info.address,

                            sellerName = if (creds.sellerName.isNotEmpty()) creds.sellerName else null,
                            sellerAddress = if (creds.sellerAddress.isNotEmpty()) creds.sellerAddress else null,
                            unp = info.unp,
                            regNumber = info.regNumber
                    )
                }
    }
}
