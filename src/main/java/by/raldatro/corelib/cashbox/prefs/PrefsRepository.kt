/*
 * Declares a store for cashbox settings and state: printer connection, name and width, goods
 * options, a shift-auth flag, cashbox info, opened-shift parameters and withdrawals saved before a
 * shift closes. Properties and shift params are read and written directly, while cashbox info,
 * warn-state checks and withdrawals go through RxJava Completable and Single.
 */
package by.raldatro.corelib.cashbox.prefs

import by.raldatro.corelib.cashbox.pojo.CashboxInfo
import by.raldatro.corelib.cashbox.pojo.currency.Currency
import by.raldatro.corelib.cashbox.pojo.token.Shift
import by.raldatro.corelib.cashbox.printer.PrinterConnectionType
import io.reactivex.Completable
import io.reactivex.Single
import java.io.IOException
import java.math.BigDecimal

interface PrefsRepository {

    var printerConnectionType: PrinterConnectionType

    /**
     * Setting the printer name or the print width may throw IOException, so callers must handle
     * it.
     */
    @set:Throws(IOException::class)
    var printerName: String

    @set:Throws(IOException::class)
    var printWidth: Int

    var goodsEnabled: Boolean
    var goodsManualDiscount: Boolean
    var goodsBlockIfOversale: Boolean
    var goodsRestCounting: Boolean

    var isAuthInShift: Boolean

    fun checkOrUpdateWarnState(cashboxInfo: CashboxInfo): Completable

    fun checkOrClearWarnState(cashboxInfo: CashboxInfo): Completable

    fun setCashboxInfo(cashboxInfo: CashboxInfo): Completable

    fun getCashboxInfo(): Single<CashboxInfo>

    fun getOpenedShiftParams(): Shift.Params

    fun setOpenedShiftParams(params: Shift.Params)

    fun saveWithdrawBeforeShiftClosing(currency: Currency, sum: BigDecimal): Completable

    fun getLatestWithdrawals(): Single<Map<Currency, BigDecimal>>
}
