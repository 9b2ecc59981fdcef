/*
 * Pairs a currency with a decimal amount, printed as the formatted value then the currency name.
 */
package by.raldatro.corelib.cashbox.pojo.currency

import by.raldatro.corelib.cashbox.format
import java.math.BigDecimal

data class Amount(
        val currency: Currency,
        val value: BigDecimal
) {
    /**
     * An unknown currency name makes the enum's valueOf throw IllegalArgumentException.
     */
    constructor(currency: String, value: BigDecimal) : this(Currency.valueOf(currency), value)

    fun format() = "%s %s".format(value.format(), currency.name)
}
