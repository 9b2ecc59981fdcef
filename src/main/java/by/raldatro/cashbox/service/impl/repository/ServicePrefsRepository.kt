/*
 * Persists cashbox settings and running state in two stores. java.util.prefs Preferences holds the
 * goods flags, auth and connection values, cashbox info serialized as JSON, the opened-shift
 * parameters and the sale-warning counter. FilePrefs holds the printer name, printer type and tape
 * width. Rx-returning methods defer their store access until subscription. Withdrawal sums are
 * kept only in an in-memory map; because the class is a singleton, that map is shared by every
 * caller until it is drained.
 */
package by.raldatro.cashbox.service.impl.repository

import by.raldatro.cashbox.service.core.FilePrefs
import by.raldatro.cashbox.service.impl.prefs.PrefsRepositoryExt
import by.raldatro.cashbox.service.impl.prefs.PrinterType
import by.raldatro.corelib.cashbox.pojo.CashboxInfo
import by.raldatro.corelib.cashbox.pojo.Cashier
import by.raldatro.corelib.cashbox.pojo.currency.Currency
import by.raldatro.corelib.cashbox.pojo.token.Shift
import by.raldatro.corelib.cashbox.printer.PrinterConnectionType
import by.raldatro.corelib.cashbox.work.WorkRepository
import com.google.gson.Gson
import io.reactivex.Completable
import io.reactivex.Single
import java.math.BigDecimal
import java.util.HashMap
import java.util.Locale
import java.util.prefs.Preferences
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ServicePrefsRepository @Inject constructor(
    private val preferences: Preferences,
    private val filePrefs: FilePrefs,
    private val workRepository: WorkRepository
) : PrefsRepositoryExt {

    /**
     * These are the preference keys. TAPE_WIDTH_57 and TAPE_WIDTH_80 are the stored values rather
     * than keys.
     */
    private companion object {
        const val TAPE_WIDTH_57 = "57"
        const val TAPE_WIDTH_80 = "80"
        const val CASHBOX_INFO = "cashboxInfo"
        const val CURRENT_SHIFT_ID = "currentShiftId"
        const val CURRENT_CASHIER_ID = "currentCashierId"
        const val CURRENT_CASHIER_NAME = "currentCashierName"
        const val CURRENT_SHIFT_TOKEN_SERIAL_NUMBER = "tokenSerialNumber"
        const val SALE_WARN_COUNTER = "saleWarnCounter"
        const val PRINTER_NAME = "printerName"
        const val PRINTER_TYPE = "printerType"
        const val TAPE_WIDTH = "tapeWidth"
        const val GOODS_ENABLED = "goodsEnabled"
        const val GOODS_MANUAL_DISCOUNT = "manualDiscount"
        const val GOODS_BLOCK_IF_OVERSALE = "blockIfOversale"
        const val GOODS_REST_COUNTING = "restCounting"
        const val IS_AUTH_IN_SHIFT = "isAuthInShift"
        const val LOST_CONNECTION_TIME = "lostConnectionTime"
    }

    override fun getPrinterType(): PrinterType {
        // The stored name is upper-cased and resolved with valueOf, and ESCPOS is used when
        // nothing is stored. A stored string that matches no constant makes valueOf throw
        // IllegalArgumentException.
        return PrinterType.valueOf(filePrefs.get(PRINTER_TYPE, PrinterType.ESCPOS.name).toUpperCase(Locale.getDefault()))
    }

    override fun setPrinterType(value: PrinterType) {
        filePrefs.put(PRINTER_TYPE, value.name)
    }

    /**
     * Returns 0 until a value has been written.
     */
    override fun getLostConnectionTime(): Long = preferences.getLong(LOST_CONNECTION_TIME, 0L)

    override fun setLostConnectionTime(value: Long) = preferences.putLong(LOST_CONNECTION_TIME, value)

    override var printerName: String
        get() = filePrefs.get(PRINTER_NAME, "")
        set(value) = filePrefs.put(PRINTER_NAME, value)

    override var printWidth: Int
        get() = if (filePrefs.get(TAPE_WIDTH, TAPE_WIDTH_57) == TAPE_WIDTH_80) 576 else 384
        set(value) = filePrefs.put(TAPE_WIDTH, if (value == 576) TAPE_WIDTH_80 else TAPE_WIDTH_57)

    override var goodsEnabled: Boolean
        get() = preferences.getBoolean(GOODS_ENABLED, false)
        set(value) = preferences.putBoolean(GOODS_ENABLED, value)

    override var goodsManualDiscount: Boolean
        get() = preferences.getBoolean(GOODS_MANUAL_DISCOUNT, false)
        set(value) = preferences.putBoolean(GOODS_MANUAL_DISCOUNT, value)

    override var goodsBlockIfOversale: Boolean
        get() = preferences.getBoolean(GOODS_BLOCK_IF_OVERSALE, false)
        set(value) = preferences.putBoolean(GOODS_BLOCK_IF_OVERSALE, value)

    override var goodsRestCounting: Boolean
        get() = preferences.getBoolean(GOODS_REST_COUNTING, false)
        set(value) = preferences.putBoolean(GOODS_REST_COUNTING, value)

    override var printerConnectionType: PrinterConnectionType
        get() = PrinterConnectionType.NETWORK
        set(type) {
        }

    override var isAuthInShift: Boolean
        get() = preferences.getBoolean(IS_AUTH_IN_SHIFT, false)
        set(value) = preferences.putBoolean(IS_AUTH_IN_SHIFT, value)

    /**
     * The counter advances only for WARN cashbox info. Starting from 0, the first call stores 1
     * and the second stores 2. The third sees 2, starts the sync-state work and removes the key,
     * so the cycle restarts at 0. This triggers a sync on every third WARN call.
     */
    override fun checkOrUpdateWarnState(cashboxInfo: CashboxInfo) = Completable.fromAction {
        if (cashboxInfo.getBlockType() == CashboxInfo.BlockType.WARN) {
            var counter = preferences.getInt(SALE_WARN_COUNTER, 0)
            if (counter == 2) {
                workRepository.runSyncStateWork(true)
                preferences.remove(SALE_WARN_COUNTER)
            } else {
                preferences.putInt(SALE_WARN_COUNTER, ++counter)
            }
        }
    }

    override fun checkOrClearWarnState(cashboxInfo: CashboxInfo) = Completable.fromAction {
        if (cashboxInfo.getBlockType() == CashboxInfo.BlockType.WARN) {
            // Removes the counter so the next WARN sequence starts again from 0. Other block types
            // leave the counter as it is.
            preferences.remove(SALE_WARN_COUNTER)
        }
    }

    override fun setCashboxInfo(cashboxInfo: CashboxInfo): Completable =
        Completable.fromAction {
            // The whole object is stored as one JSON string. Preferences.put throws
            // IllegalArgumentException if that string exceeds Preferences.MAX_VALUE_LENGTH.
            preferences.put(CASHBOX_INFO, Gson().toJson(cashboxInfo))
        }

    override fun getCashboxInfo(): Single<CashboxInfo> = Single.fromCallable {
        val fromPrefs = preferences.get(CASHBOX_INFO, null)
        val fromJson = fromPrefs?.let { Gson().fromJson(it, CashboxInfo::class.java) }
        // When nothing is stored, a fixed default CashboxInfo is returned instead of an error.
        fromJson ?: CashboxInfo("", "", false, 100, "")
    }

    /**
     * Each field is written under its own key, with no grouping into a single transaction.
     */
    override fun setOpenedShiftParams(params: Shift.Params) {
        preferences.put(CURRENT_SHIFT_ID, params.shiftId)
        preferences.put(CURRENT_CASHIER_ID, params.cashier.id)
        preferences.put(CURRENT_CASHIER_NAME, params.cashier.name)
        preferences.put(CURRENT_SHIFT_TOKEN_SERIAL_NUMBER, params.shiftTokenSerialNumber)
    }

    override fun getOpenedShiftParams(): Shift.Params {
        // Any key that was never written reads back as an empty string, so the result is never
        // null.
        val cashier = Cashier(preferences.get(CURRENT_CASHIER_ID, ""), preferences.get(CURRENT_CASHIER_NAME, ""))
        return Shift.Params(
            preferences.get(CURRENT_SHIFT_ID, ""), cashier, preferences.get(CURRENT_SHIFT_TOKEN_SERIAL_NUMBER, "")
        )
    }

    /**
     * Not persisted, so the contents are lost when the process restarts.
     */
    private val withdrawAfterShiftClosingValues = mutableMapOf<Currency, BigDecimal>()

    override fun saveWithdrawBeforeShiftClosing(currency: Currency, sum: BigDecimal): Completable = Completable.fromAction {
        // Keeps one sum per currency, and a later save for the same currency replaces the earlier
        // one.
        withdrawAfterShiftClosingValues[currency] = sum
    }

    override fun getLatestWithdrawals(): Single<Map<Currency, BigDecimal>> = Single.fromCallable {
        // Returns a copy and then clears the map, so each saved sum is delivered at most once. A
        // second call with no saves in between gets an empty map.
        HashMap(withdrawAfterShiftClosingValues).also {
            withdrawAfterShiftClosingValues.clear()
        }
    }
}
