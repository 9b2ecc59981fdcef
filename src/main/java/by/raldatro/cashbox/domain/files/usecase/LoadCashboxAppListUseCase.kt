/*
 * Fetches the list of files to install for a version and model, stores it and returns it as
 * download entries. A signed request uses the device information, credentials and endpoint held by
 * the token repository, while an unsigned one first fetches a salt for the given login and host.
 * Either path parses a CashboxInstallInfo from a 200 response body. That info is saved under the
 * version and then read back from the file repository, so the result comes from stored data rather
 * than the raw response.
 */
package by.raldatro.cashbox.domain.files.usecase

import by.raldatro.cashbox.domain.backendError
import by.raldatro.cashbox.domain.files.FileRepository
import by.raldatro.cashbox.domain.files.query.AppListQuery
import by.raldatro.cashbox.domain.getSaltUnsigned
import by.raldatro.cashbox.domain.http.AppListHttpRequest
import by.raldatro.cashbox.domain.http.AppListUnsignedHttpRequest
import by.raldatro.cashbox.domain.pojo.CashboxInstallInfo
import by.raldatro.cashbox.domain.pojo.DownloadFile
import by.raldatro.corelib.cashbox.token.TokenRepository
import by.raldatro.corelib.cashbox.token.exception.CredentialException
import by.raldatro.corelib.domain.executor.Executors
import by.raldatro.corelib.domain.usecase.SingleUseCase

import com.google.gson.Gson

import io.reactivex.Single
import io.reactivex.rxkotlin.Singles

import javax.inject.Inject

class LoadCashboxAppListUseCase @Inject constructor(internal val tokenRepository: TokenRepository, internal val fileRepository: FileRepository,
                                                    executors: Executors) : SingleUseCase<List<DownloadFile>, AppListQuery>(executors) {
    override fun buildUseCase(params: AppListQuery?): Single<List<DownloadFile>> {
        return Single.defer {
            // Defer builds the chain per subscription, so a null query reaches the subscriber as
            // an IllegalStateException error instead of throwing when the use case is built.
            val query = checkNotNull(params)

            (if (query.isSignedRequest) {
                Singles.zip(tokenRepository.getInformation(), tokenRepository.getCredentials(),
                        tokenRepository.loadEndpointUrl())
                        .flatMap { (info, credentials, hostUrl) ->
                            if (credentials.unp.isNotEmpty() && credentials.deviceId.isNotEmpty() && credentials.operatorCode.isNotEmpty()
                                    && info.unp == credentials.unp && info.deviceId == credentials.deviceId && info.operatorCode == credentials.operatorCode) {
                                tokenRepository.httpExecute(AppListHttpRequest(hostUrl, tokenRepository, info.certificate,
                                        query.version, query.model)).flatMap { response ->
                                    if (response.code == 200) {
                                        Single.just(Gson().fromJson(String(response.body), CashboxInstallInfo::class.java))
                                    } else {
                                        // Any status other than 200 becomes the error from
                                        // backendError, thrown inside flatMap so it arrives as
                                        // onError.
                                        throw response.backendError()
                                    }
                                }
                            } else {
                                throw CredentialException("Not initialized!")
                            }
                        }
            } else {
                tokenRepository.getSaltUnsigned(query.login, query.hostUrl).flatMap { saltWrapper ->
                    makeInstallUrlRequest(query.hostUrl, query.login, query.password, query.version, query.model, saltWrapper.salt)
                }
            }).flatMap { installInfo ->
                fileRepository.saveFileList(installInfo.fileList, query.version).andThen(fileRepository.getFileList(query.version)
                        .firstOrError())
            }
        }
    }

    /**
     * Used by the unsigned branch; a null salt is passed to the request unchanged.
     */
    internal fun makeInstallUrlRequest(hostUrl: String, login: String, password: String,
                                       version: String, model: Int, salt: String?): Single<CashboxInstallInfo> =
            AppListUnsignedHttpRequest(hostUrl, login, password,
                    version, model, salt).let { request ->
                tokenRepository.httpExecute(request)
            }.flatMap { installResponse ->
                if (installResponse.code == 200) {
                    Single.just(Gson().fromJson(String(installResponse.body), CashboxInstallInfo::class.java))
                } else {
                    throw installResponse.backendError()
                }
            }
}
