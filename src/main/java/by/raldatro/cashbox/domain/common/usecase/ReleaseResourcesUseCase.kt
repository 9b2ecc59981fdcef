/*
 * Runs the card manager's Release service transaction as a use case whose result never fails.
 */
package by.raldatro.cashbox.domain.common.usecase

import by.raldatro.corelib.cashbox.card.CardManager
import by.raldatro.corelib.cashbox.card.Release
import by.raldatro.corelib.domain.executor.Executors
import by.raldatro.corelib.domain.usecase.CompletableUseCase

import io.reactivex.Completable

import java.util.concurrent.TimeUnit

import javax.inject.Inject

class ReleaseResourcesUseCase @Inject constructor(
    private val cardManager: CardManager,
    executors: Executors
) : CompletableUseCase<Void>(executors) {

    override fun buildUseCase(params: Void?): Completable {
        return cardManager.executeServiceTransaction(Release)
            .timeout(5, TimeUnit.SECONDS)
            .onErrorComplete()
    }

}
