/*
 * Runs the card manager's OpenSettings service transaction, then does extra device-specific work.
 * It takes no parameters and completes when both steps finish.
 */
package by.raldatro.cashbox.domain.common.usecase

import by.raldatro.corelib.cashbox.card.CardManager
import by.raldatro.corelib.cashbox.card.OpenSettings
import by.raldatro.corelib.cashbox.device.DeviceModel
import by.raldatro.corelib.cashbox.device.DeviceModelChecker
import by.raldatro.corelib.cashbox.switchSunmiHub
import by.raldatro.corelib.domain.executor.Executors
import by.raldatro.corelib.domain.usecase.CompletableUseCase

import io.reactivex.Completable

import javax.inject.Inject

class OpenHiddenSettingsUseCase @Inject constructor(
    private val cardManager: CardManager,
    private val deviceModelChecker: DeviceModelChecker,
    executors: Executors
) : CompletableUseCase<Void>(executors) {

    override fun buildUseCase(params: Void?): Completable {
        // andThen defers the action until the transaction completes, so an error from the
        // transaction skips the action.
        return cardManager.executeServiceTransaction(OpenSettings)
            .andThen(Completable.fromAction {
                // The model is checked only when the action runs, after the transaction.
                if (deviceModelChecker.deviceModel == DeviceModel.SUNMI_2in1) {
                    // This call happens only on the SUNMI_2in1 model, with argument "0".
                    switchSunmiHub("0")
                }
            })
    }

}
