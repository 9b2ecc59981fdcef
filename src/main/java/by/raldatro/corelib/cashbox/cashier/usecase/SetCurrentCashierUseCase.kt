/*
 * Replaces the cashier in the stored opened-shift parameters, then asks the token repository to
 * announce a token update.
 */
package by.raldatro.corelib.cashbox.cashier.usecase

import by.raldatro.corelib.cashbox.pojo.Cashier
import by.raldatro.corelib.cashbox.prefs.PrefsRepository
import by.raldatro.corelib.cashbox.token.TokenRepository
import by.raldatro.corelib.domain.executor.Executors
import by.raldatro.corelib.domain.usecase.CompletableUseCase

import io.reactivex.Completable

import javax.inject.Inject

/**
 * Смена кассира открытой смены
 */
class SetCurrentCashierUseCase @Inject constructor(
        private val tokenRepository: TokenRepository,
        private val prefsRepository: PrefsRepository,
        executors: Executors
) : CompletableUseCase<Cashier>(executors) {

    /**
     * A null cashier fails at build time through checkNotNull, before any Completable exists.
     * fromAction defers the read, copy and write to subscription, and copy keeps every other
     * field. The notification runs only after the write succeeds.
     */
    override fun buildUseCase(params: Cashier?): Completable {
        val cashier = checkNotNull(params)
        return Completable.fromAction {
            prefsRepository.setOpenedShiftParams(prefsRepository.getOpenedShiftParams().copy(cashier = cashier))
        }.andThen(tokenRepository.notifyTokenUpdated())
    }
}
