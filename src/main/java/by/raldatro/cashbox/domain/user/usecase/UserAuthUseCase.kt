/*
 * Logs a user in, prepares the cashbox for them and emits a User. Device information is read first
 * and passed to the signed-salt lookup. The salt hashes the password for the login request, and
 * the response's JSON body becomes a MerchUser. From that user a short cashier name is built and
 * cashbox info is loaded; then clearing cheques, clearing goods and registering the cashier run
 * together. The User pairs the MerchUser with credentials from the device information (operator
 * code, unp, device id) and the loaded cashbox info (address, sell point name), and is emitted
 * only after all three operations complete.
 */
package by.raldatro.cashbox.domain.user.usecase

import by.raldatro.cashbox.domain.backendError
import by.raldatro.cashbox.domain.cashier.CashierRepository
import by.raldatro.cashbox.domain.createHash
import by.raldatro.cashbox.domain.getSaltSigned
import by.raldatro.cashbox.domain.goods.GoodsRepository
import by.raldatro.cashbox.domain.http.LoginHttpRequest
import by.raldatro.cashbox.domain.pojo.MerchUser
import by.raldatro.cashbox.domain.pojo.User
import by.raldatro.cashbox.domain.token.query.CashboxInfoQuery
import by.raldatro.cashbox.domain.token.usecase.LoadCashboxInfoUseCase
import by.raldatro.cashbox.domain.user.query.UserAuthQuery
import by.raldatro.corelib.cashbox.cheque.usecase.ClearChequesUseCase
import by.raldatro.corelib.cashbox.pojo.token.CashboxCredentials
import by.raldatro.corelib.cashbox.pojo.token.Information
import by.raldatro.corelib.cashbox.token.TokenRepository
import by.raldatro.corelib.domain.executor.Executors
import by.raldatro.corelib.domain.usecase.SingleUseCase

import com.google.gson.Gson

import io.reactivex.Completable
import io.reactivex.Single

import javax.inject.Inject

import kotlin.text.Charsets

class UserAuthUseCase @Inject constructor(
        private val tokenRepository: TokenRepository,
        private val loadCashboxInfoUseCase: LoadCashboxInfoUseCase,
        private val clearChequesUseCase: ClearChequesUseCase,
        private val goodsRepository: GoodsRepository,
        private val cashierRepository: CashierRepository,
        executors: Executors
) : SingleUseCase<User, UserAuthQuery>(executors) {

    override fun buildUseCase(params: UserAuthQuery?): Single<User> {
        // A null query throws IllegalStateException before any repository call.
        val query: UserAuthQuery = checkNotNull(params)
        return tokenRepository.getInformation()
                .flatMap { info ->
                    tokenRepository.getSaltSigned(query.login, query.hostUrl, info)
                            .flatMap { saltWrapper ->
                                makeLoginRequest(query.hostUrl, info, query.login, query.password, saltWrapper.salt)
                            }
                            .flatMap { merchUser ->
                                val userCode = merchUser.merchUserId.toString()
                                // Builds a name of at most 16 characters: the surname cut to 16,
                                // then initials of the form " X." added only while the length is
                                // 13 or less, each adding 3. Example: surname Smith, name John,
                                // patronymic Paul gives "Smith J. P." (11 characters); a 14-letter
                                // surname gets no initials, and a 12-letter one gets only the
                                // first.
                                val sb = StringBuilder()
                                // Taking the minimum keeps substring from throwing on surnames
                                // shorter than 16 characters.
                                sb.append(merchUser.surname.substring(0, Math.min(16, merchUser.surname.length)))
                                if (sb.length <= 13 && merchUser.userName.isNotEmpty()) {
                                    sb.append(' ')
                                    sb.append(merchUser.userName.substring(0, 1))
                                    sb.append('.')
                                }
                                if (sb.length <= 13 && !merchUser.patronymic.isNullOrEmpty()) {
                                    sb.append(' ')
                                    // Appends only the first character; the elvis fallback only
                                    // satisfies the nullable type, since emptiness was checked
                                    // above.
                                    sb.append(merchUser.patronymic ?: "", 0, 1)
                                    sb.append('.')
                                }
                                val userName = sb.toString()
                                // The same Completable goes into the operations list in either
                                // branch below, so the cashier is registered under the code taken
                                // from merchUserId.
                                val addCashier = cashierRepository.addCashier(userName, userCode)
                                loadCashboxInfoUseCase.execute(CashboxInfoQuery(false, "", true), false)
                                        .flatMap { cashboxInfo ->
                                            val operations = mutableListOf(
                                                    clearChequesUseCase.execute(null, false),
                                                    goodsRepository.clearGoods()
                                            )
                                            // When isAuthInShift is 1, all stored cashiers are
                                            // removed first and only then is this one added; any
                                            // other value adds it next to the existing ones.
                                            if (cashboxInfo.isAuthInShift == 1) {
                                                operations.add(cashierRepository.removeAll().andThen(addCashier))
                                            } else {
                                                operations.add(addCashier)
                                            }
                                            // mergeArray subscribes to every operation at once and
                                            // completes only when all have completed. The first
                                            // error fails the whole Single, and on success the
                                            // loaded cashbox info is passed on.
                                            Completable.mergeArray(*operations.toTypedArray())
                                                    .andThen(Single.just(cashboxInfo))
                                        }
                                        .map { cashboxInfo ->
                                            User(
                                                    merchUser = merchUser,
                                                    credentials = CashboxCredentials(
                                                            info.operatorCode,
                                                            info.unp,
                                                            info.deviceId,
                                                            cashboxInfo.address,
                                                            cashboxInfo.sellPointName
                                                    )
                                            )
                                        }
                            }
                }
    }

    /**
     * Hashes the password with createHash, passing the salt even when it is null, and sends it
     * with the device certificate in a login request.
     */
    private fun makeLoginRequest(
            hostUrl: String,
            information: Information,
            login: String,
            password: String,
            salt: String?
    ): Single<MerchUser> {
        val encryptedPassword = createHash(password, salt)
        return tokenRepository.httpExecute(LoginHttpRequest(
                hostUrl,
                tokenRepository,
                information.certificate,
                login,
                encryptedPassword
        ))
                .flatMap {
                    // Only status 200 is accepted: its body is decoded as UTF-8 and parsed by a
                    // new Gson instance. Any other code becomes the Single's error via
                    // backendError.
                    if (it.code == 200) {
                        Single.just(Gson().fromJson(String(it.body, Charsets.UTF_8), MerchUser::class.java))
                    } else {
                        throw it.backendError()
                    }
                }
    }
}
