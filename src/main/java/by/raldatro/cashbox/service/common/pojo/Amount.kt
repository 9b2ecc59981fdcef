/*
 * Holds a BigDecimal value with a currency string; equality compares both fields.
 */
package by.raldatro.cashbox.service.common.pojo

import java.math.BigDecimal

data class Amount(val value: BigDecimal, val currency: String)
