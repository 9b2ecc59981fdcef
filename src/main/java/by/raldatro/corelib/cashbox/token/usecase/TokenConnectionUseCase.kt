/*
 * Opens the token service connection as an Observable of Booleans. On the SUNMI_2in1 device model
 * it first calls switchSunmiHub with "1".
 */
package by.raldatro.corelib.cashbox.token.usecase

import by.raldatro.corelib.cashbox.switchSunmiHub
import by.raldatro.corelib.cashbox.device.DeviceModel
import by.raldatro.corelib.cashbox.device.DeviceModelChecker
import by.raldatro.corelib.cashbox.token.TokenRepository
import by.raldatro.corelib.domain.executor.Executors
import by.raldatro.corelib.domain.usecase.ObservableUseCase

import io.reactivex.Completable
import io.reactivex.Observable

import javax.inject.Inject

class TokenConnectionUseCase @Inject constructor(
    private val tokenRepository: TokenRepository,
    private val deviceModelChecker: DeviceModelChecker,
    executors: Executors
) : ObservableUseCase<Boolean, Void?>(executors) {

    /**
     * The Booleans are whatever the repository's connection Observable emits, and andThen
     * subscribes to it only once the action completes.
     */
    override fun buildUseCase(params: Void?): Observable<Boolean> =
        Completable.fromAction {
            // The action runs at subscription, not at build time, and an exception thrown by it
            // ends the stream before the connection is requested.
            if (deviceModelChecker.deviceModel == DeviceModel.SUNMI_2in1) {
                switchSunmiHub("1")
            }
        }.andThen(
            tokenRepository.createTokenServiceConnection()
        )
}
