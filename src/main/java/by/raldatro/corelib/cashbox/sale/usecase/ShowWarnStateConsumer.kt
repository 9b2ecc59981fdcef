/*
 * Runs the cashbox warn-state check after the sale is built and before it is emitted.
 */
package by.raldatro.corelib.cashbox.sale.usecase

import by.raldatro.corelib.cashbox.pojo.CashboxInfo
import by.raldatro.corelib.cashbox.pojo.sale.Sale
import io.reactivex.functions.Consumer

internal class ShowWarnStateConsumer(private val outer: BuildSaleCallable) : Consumer<Pair<CashboxInfo, Sale>> {
    override fun accept(pair: Pair<CashboxInfo, Sale>) {

        val cashboxInfo = pair.first

        // blockingAwait blocks the emitting thread until the check ends and rethrows its error,
        // which fails the sale chain.
        outer.useCase.prefsRepository.checkOrUpdateWarnState(cashboxInfo).blockingAwait()
    }
}
