/*
 * Converts values between currencies through a shared base: convertTo moves the value into base
 * with this rate, out of base with the target rate, then rounds with halfUp.
 */
package by.raldatro.corelib.cashbox.pojo.currency

import by.raldatro.corelib.cashbox.halfUp
import java.math.BigDecimal
import java.math.RoundingMode

data class CurrencyRate(
        val currency: String,
        val unscaledValue: Long,
        val scale: Long,
        val units: Long
) {
    /**
     * Yields unscaledValue divided by ten to the scale, keeping scale digits, e.g. 32145 with
     * scale 4 gives 3.2145.
     */
    private val scaledValue = BigDecimal(unscaledValue).setScale(scale.toInt()).divide(BigDecimal.TEN.pow(scale.toInt()), RoundingMode.HALF_EVEN)
    private val decimalUnits = BigDecimal(units)

    /**
     * A rate reads as scaledValue base per units of this currency, so leaving base multiplies by
     * units and divides by scaledValue.
     */
    private fun convertFromBase(value: BigDecimal) = value.multiply(decimalUnits).divide(scaledValue, RoundingMode.HALF_EVEN)

    private fun convertToBase(value: BigDecimal) = value.multiply(scaledValue).divide(decimalUnits, RoundingMode.HALF_EVEN)

    fun convertTo(toRate: CurrencyRate, value: BigDecimal) = toRate.convertFromBase(this.convertToBase(value)).halfUp()

    class Simple(val name: String, val rate: String, val units: String)
}
