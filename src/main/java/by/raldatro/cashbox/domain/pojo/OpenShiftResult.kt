/*
 * Pairs a Shift with a list of Deposit records as one immutable value.
 */
package by.raldatro.cashbox.domain.pojo

import by.raldatro.corelib.cashbox.pojo.deposit.Deposit
import by.raldatro.corelib.cashbox.pojo.token.Shift

data class OpenShiftResult(
    val shift: Shift,
    val deposits: List<Deposit>
)
