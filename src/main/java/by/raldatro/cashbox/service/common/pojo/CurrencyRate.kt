/*
 * Stores a rate as the Long fields unscaledValue, scale and units, and nothing here combines them.
 */
package by.raldatro.cashbox.service.common.pojo

data class CurrencyRate(val currency: String,
                        val unscaledValue: Long,
                        val scale: Long,
                        val units: Long)
