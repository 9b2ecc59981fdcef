/*
 * NearbyPayEvent subtype carrying an Amount; data class equality compares that amount.
 */
package by.raldatro.cashbox.domain.qr.nearby

import by.raldatro.corelib.cashbox.pojo.currency.Amount

data class NearbyPayCompleted(val amount: Amount): NearbyPayEvent()
