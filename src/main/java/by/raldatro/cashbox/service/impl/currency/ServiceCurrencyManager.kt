/*
 * Implements CurrencyManager with BYN as its only currency: BYN is the default and the sole listed
 * and enabled entry, and both setters ignore their arguments.
 */
package by.raldatro.cashbox.service.impl.currency

import by.raldatro.corelib.cashbox.currency.CurrencyManager
import by.raldatro.corelib.cashbox.pojo.currency.Currency
import javax.inject.Inject

class ServiceCurrencyManager @Inject constructor() : CurrencyManager {
    override fun getDefault(): Currency = Currency.BYN

    /**
     * Each read builds a new one-element list.
     */
    override val allCurrencies: List<Currency> get() = listOf(Currency.BYN)

    override val enabledCurrencies: List<Currency> get() = listOf(Currency.BYN)

    override fun isEnabled(currency: Currency): Boolean = currency == Currency.BYN

    override fun setEnabled(currency: Currency, enabled: Boolean) = Unit

    override fun setDefault(currency: Currency) = Unit
}
