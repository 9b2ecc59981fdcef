/*
 * Immutable input bundling a cashier, currency rates and optional per-currency deposit amounts.
 */
package by.raldatro.cashbox.domain.shift.query

import by.raldatro.corelib.cashbox.pojo.Cashier
import by.raldatro.corelib.cashbox.pojo.currency.Currency
import by.raldatro.corelib.cashbox.pojo.currency.CurrencyRate
import java.math.BigDecimal
import java.util.Date

/**
 * openDate defaults to the time the instance is built, since Date() captures the current moment;
 * deposits default to null.
 */
data class OpenShiftQuery(
    val cashier: Cashier,
    val currencies: List<CurrencyRate>,
    val deposits: Map<Currency, BigDecimal>? = null,
    val openDate: Date = Date(),
)
