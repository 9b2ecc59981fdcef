package by.raldatro.cashbox.service.api

import by.raldatro.cashbox.service.impl.prefs.PrinterType

/**
 * Настройки сервиса; при записи пустые (null) поля не меняются
 */
data class SettingsData(
        val printerName: String? = null,
        val printWidth: Int? = null,
        val printerType: PrinterType? = null,
        val goodsEnabled: Boolean? = null,
        val goodsManualDiscount: Boolean? = null,
        val goodsBlockIfOversale: Boolean? = null,
        val goodsRestCounting: Boolean? = null,
        val isAuthInShift: Boolean? = null,
        val availablePrinters: List<String>? = null
)
