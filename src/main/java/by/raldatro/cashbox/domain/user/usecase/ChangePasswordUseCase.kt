/*
 * Changes a user's password on the backend and completes when the server answers 200. It first
 * fetches the unsigned salt for the login and host. A non-empty salt is split into a bcrypt
 * vector, a token and an encrypted part. That part is decrypted with the old password's derivation
 * and then used to encrypt both derivations. An empty or null salt instead sends the old password
 * as typed and a freshly salted bcrypt hash of the new one.
 */
package by.raldatro.cashbox.domain.user.usecase

import by.raldatro.cashbox.domain.backendError
import by.raldatro.cashbox.domain.decrypt
import by.raldatro.cashbox.domain.encrypt
import by.raldatro.cashbox.domain.getSaltUnsigned
import by.raldatro.cashbox.domain.http.ChangePasswordHttpRequest
import by.raldatro.cashbox.domain.user.query.ChangePasswordQuery
import by.raldatro.corelib.cashbox.pojo.token.HttpResponse
import by.raldatro.corelib.cashbox.token.TokenRepository
import by.raldatro.corelib.domain.executor.Executors
import by.raldatro.corelib.domain.usecase.CompletableUseCase

import io.reactivex.Completable

import javax.inject.Inject

import org.mindrot.jbcrypt.BCrypt

class ChangePasswordUseCase @Inject constructor(
        private val tokenRepository: TokenRepository,
        executors: Executors
) : CompletableUseCase<ChangePasswordQuery>(executors) {

    override fun buildUseCase(params: ChangePasswordQuery?): Completable {
        // A null query throws IllegalStateException here, before any request is made.
        val query: ChangePasswordQuery = checkNotNull(params)
        return tokenRepository.getSaltUnsigned(query.login, query.hostUrl)
                .flatMapCompletable { wrapper ->
                    val salt = wrapper.salt
                    val oldPwd: String
                    val newPwd: String
                    if (!salt.isNullOrEmpty()) {
                        // salt layout: bcrypt vector (29 chars), token (32 chars), encrypted message
                        val vector = salt.substring(0, 29)
                        // A salt shorter than 61 characters makes substring throw inside
                        // flatMapCompletable, so the Completable ends with that error.
                        val token = salt.substring(29, 61)
                        val encryptedSalt = salt.substring(61)
                        // Both passwords are hashed with the same vector from the salt, so each
                        // derivation is repeatable for that salt.
                        val oldDerivation = BCrypt.hashpw(query.oldPassword, vector)
                        val newDerivation = BCrypt.hashpw(query.newPassword, vector)
                        val decryptedSalt: String
                        decryptedSalt = try {
                            decrypt(encryptedSalt, oldDerivation, token)
                        } catch (ignored: Throwable) { // any decryption failure is reported as a wrong old password
                            throw WrongOldPasswordException()
                        }
                        oldPwd = encrypt(oldDerivation, decryptedSalt)
                        newPwd = encrypt(newDerivation, decryptedSalt)
                    } else {
                        oldPwd = query.oldPassword
                        // gensalt makes a new random salt on every call, so the sent hash differs
                        // each time.
                        newPwd = BCrypt.hashpw(query.newPassword, BCrypt.gensalt())
                    }
                    tokenRepository.httpExecute(ChangePasswordHttpRequest(query.hostUrl, query.login, oldPwd, newPwd))
                            .flatMapCompletable { response: HttpResponse ->
                                if (response.code == 200) {
                                    return@flatMapCompletable Completable.complete()
                                } else {
                                    // Throwing here turns any non-200 response into an error of
                                    // the returned Completable.
                                    throw response.backendError()
                                }
                            }
                }
    }

    class WrongOldPasswordException : RuntimeException()
}
