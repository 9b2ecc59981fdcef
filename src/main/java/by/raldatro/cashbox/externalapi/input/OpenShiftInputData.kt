/*
 * Holds the inputs for opening a shift: cashier, currency rates, deposits keyed by currency, and
 * header and footer lines.
 */
package by.raldatro.cashbox.externalapi.input

import by.raldatro.corelib.cashbox.pojo.Cashier
import by.raldatro.corelib.cashbox.pojo.currency.Currency
import by.raldatro.corelib.cashbox.pojo.currency.CurrencyRate
import by.raldatro.corelib.cashbox.pojo.printer.PrintLine
import java.math.BigDecimal

/**
 * Cashier and currencies have no default and must be passed, even if null.
 */
data class OpenShiftInputData(
        val cashier: Cashier?,
        val currencies: List<CurrencyRate>?,
        val deposits: Map<Currency, BigDecimal>? = null,
        val header: List<PrintLine>? = null,
        val footer: List<PrintLine>? = null
)
