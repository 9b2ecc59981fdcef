/*
 * Declares the contract for listing all and enabled currencies, toggling which are enabled, and
 * choosing a default one.
 */
package by.raldatro.corelib.cashbox.currency

import by.raldatro.corelib.cashbox.pojo.currency.Currency

interface CurrencyManager {

	val allCurrencies : List<Currency>

	val enabledCurrencies : List<Currency>

	fun setEnabled(currency : Currency, enabled : Boolean)

	fun isEnabled(currency : Currency) : Boolean

	fun setDefault(currency : Currency)

	fun getDefault() : Currency
}
