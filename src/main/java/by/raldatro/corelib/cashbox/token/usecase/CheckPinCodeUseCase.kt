/*
 * Verifies a PIN against the token and then starts background sync work. Token information is read
 * first, and the PIN is checked only if the token's operator code is supported. After that the
 * repository is told the token was updated. Only when all of that completes are the sync jobs
 * started.
 */
package by.raldatro.corelib.cashbox.token.usecase

import by.raldatro.corelib.cashbox.device.DeviceModelChecker
import by.raldatro.corelib.cashbox.pojo.OpCode
import by.raldatro.corelib.cashbox.token.TokenRepository
import by.raldatro.corelib.cashbox.token.exception.UnsupportedOperatorException
import by.raldatro.corelib.cashbox.work.WorkRepository
import by.raldatro.corelib.domain.executor.Executors
import by.raldatro.corelib.domain.usecase.CompletableUseCase
import io.reactivex.Completable
import javax.inject.Inject

/**
 * Проверка пин-кода
 */
class CheckPinCodeUseCase @Inject constructor(private val tokenRepository: TokenRepository,
                                              private val workRepository: WorkRepository,
                                              private val deviceModelChecker: DeviceModelChecker,
                                              executors: Executors) : CompletableUseCase<String>(executors) {

    override fun buildUseCase(params: String?): Completable {
        return tokenRepository.getInformation()
                .flatMapCompletable { tokenInfo ->
                    if (OpCode.isSupported(tokenInfo.operatorCode)) {
                        // checkNotNull runs inside the flatMap lambda, so a null PIN becomes an
                        // error of the returned Completable.
                        tokenRepository.checkPinCode(checkNotNull(params))
                    } else {
                        // RxJava turns this throw into onError, so the notification and every sync
                        // job are skipped.
                        throw UnsupportedOperatorException(tokenInfo.operatorCode)
                    }
                }.andThen(tokenRepository.notifyTokenUpdated())
                .doOnComplete {
                    workRepository.runSyncCrashReports()
                    workRepository.runSyncStateWork(true)
                    // The file-list sync is the only job gated by the device model. The
                    // crash-report and state jobs start after every successful check.
                    if (deviceModelChecker.deviceModel.allowInstallApps) {
                        workRepository.runSyncFileListWork()
                    }
                }
    }
}
