/*
 * Immutable result pairing a nullable Z-report with a withdrawal list and an error that defaults
 * to null.
 */
package by.raldatro.cashbox.domain.shift.usecase

import by.raldatro.corelib.cashbox.pojo.report.ZReport
import by.raldatro.corelib.cashbox.pojo.withdraw.Withdraw

data class CloseShiftResult(
    val zReport: ZReport?,
    val withdrawals: List<Withdraw>,
    val error: Throwable? = null,
)
