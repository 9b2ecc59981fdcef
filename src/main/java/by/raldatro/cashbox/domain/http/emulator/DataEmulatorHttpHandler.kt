/*
 * Emulates backend replies for a cashbox that has no certificate yet. isNeedEmulation decides
 * whether a request should be emulated, and httpExecute then picks a canned object by request
 * type, serializes it with Gson and wraps it in a response. The salt and login branches share PASS
 * and VECTOR. The login check compares against a hash built from VECTOR, which BCrypt.gensalt()
 * regenerates each time the class loads. Every failure becomes a 400 response instead of an error
 * signal.
 */
package by.raldatro.cashbox.domain.http.emulator

import by.raldatro.cashbox.domain.decrypt
import by.raldatro.cashbox.domain.encrypt
import by.raldatro.cashbox.domain.goods.GoodsRepository
import by.raldatro.cashbox.domain.http.DebugModeHttpRequest
import by.raldatro.cashbox.domain.http.InfoHttpRequest
import by.raldatro.cashbox.domain.http.LoadGoodsHttpRequest
import by.raldatro.cashbox.domain.http.LoginHttpRequest
import by.raldatro.cashbox.domain.http.SaltHttpRequest
import by.raldatro.cashbox.domain.http.SendCrashReportHttpRequest
import by.raldatro.cashbox.domain.pojo.MerchUser
import by.raldatro.cashbox.domain.pojo.goods.GoodsResponse
import by.raldatro.corelib.cashbox.pojo.CashboxInfo
import by.raldatro.corelib.cashbox.pojo.error.BackendError
import by.raldatro.corelib.cashbox.pojo.token.HttpRequest
import by.raldatro.corelib.cashbox.pojo.token.HttpResponse
import by.raldatro.corelib.cashbox.pojo.token.Information
import by.raldatro.corelib.cashbox.token.EmulatorHttpHandler
import by.raldatro.corelib.cashbox.token.query.ValidateTimeHttpRequest
import by.raldatro.corelib.domain.utils.Logger

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName

import io.reactivex.Single
import io.reactivex.functions.Function

import javax.inject.Inject

import org.mindrot.jbcrypt.BCrypt

class DataEmulatorHttpHandler @Inject constructor(
    private val logger: Logger,
    private val goodsRepository: GoodsRepository
) :
    EmulatorHttpHandler {

    /**
     * Example: a certificate of "" or null returns true, a non-empty certificate returns false,
     * and a time-validation request always returns false whatever the info.
     */
    override fun isNeedEmulation(request: HttpRequest, info: Information?): Boolean {
        // don't emulate time validation or valid cashbox state
        return when {
            request is ValidateTimeHttpRequest -> false
            info == null -> true
            // A null certificate falls through the elvis operator to true, so a null certificate
            // and an empty one are treated the same.
            info.certificate?.isEmpty() ?: true -> true
            else -> false
        }
    }

    override fun httpExecute(request: HttpRequest): Single<HttpResponse> {
        // fromCallable defers all of this work until subscription, and any exception thrown inside
        // becomes an error that the handler below picks up.
        val result = Single.fromCallable<HttpResponse> {
            // Each branch yields an object whose JSON becomes the body. The goods branch blocks on
            // the repository, then parses its string into GoodsResponse only to serialize it
            // again.
            val jsonResponse = Gson()
                .toJson(
                    when (request) {
                        is DebugModeHttpRequest -> BooleanValue(false)

                        is SaltHttpRequest -> {
                            // The same PASS and VECTOR always give the same hash within one
                            // process, and the login branch relies on this.
                            val vectorPwdHash = BCrypt.hashpw(PASS, VECTOR)
                            // The value is VECTOR followed by that hash encrypted with PASS.
                            StringValue(VECTOR + encrypt(PASS, vectorPwdHash))
                        }

                        is LoginHttpRequest -> {
                            // first 32 characters are the salt, the rest is the encrypted hash
                            val encryptedPassword = request.password
                            // A password shorter than 32 characters throws here, outside the try.
                            // It then reaches the 400 handler with its own message instead of the
                            // wrong-password error.
                            val salt = encryptedPassword.substring(0, 32)
                            val dataToDecrypt = encryptedPassword.substring(32)

                            try {
                                val vectorPwdHash = BCrypt.hashpw(PASS, VECTOR)
                                val maybeHash = decrypt(dataToDecrypt, PASS, salt)
                                // A decrypt failure and a hash mismatch both land in the catch
                                // below.
                                if (maybeHash != vectorPwdHash) {
                                    throw IllegalStateException()
                                }
                                MerchUser(
                                    100,
                                    "Иван",
                                    "Тестов",
                                    "Иванович",
                                    "+10000000000",
                                    100,
                                    null,
                                    System.currentTimeMillis(),
                                    null,
                                    "admin",
                                    null,
                                    null,
                                    null,
                                    null,
                                    null,
                                    "test.user@company.example",
                                    1
                                )
                            } catch (er: Throwable) {
                                // Every failure inside the try is reported as this same
                                // wrong-password BackendError, so the original cause is dropped.
                                throw BackendError(0, "Неправильный пароль", "0", "", request.url)
                            }
                        }
                        is InfoHttpRequest -> CashboxInfo(
                            "Город N, ул. Примерная 1",
                            "Виртуальная точка",
                            false,
                            100,
                            "",
                            null,
                            null,
                            null,
                            0,
                            1,
                            0
                        )

                        is SendCrashReportHttpRequest -> {
                            // Logs the report pretty-printed, then acknowledges it with true.
                            logger.warn(
                                "SendCrashReport",
                                GsonBuilder().setPrettyPrinting().create()
                                    .toJson(request.reportJson)
                            )
                            BooleanValue(true)
                        }

                        is LoadGoodsHttpRequest -> Gson().fromJson(
                            goodsRepository.getTestResponse().blockingGet(),
                            GoodsResponse::class.java
                        )
                        else -> throw BackendError(0, "Ошибка сервера (эмулятор)", "0", "", request.url)
                    }
                )

            // Success always uses status 200, an empty message and the shared header map.
            HttpResponse(200, "", jsonResponse.toByteArray(), HEADERS)
        }

        // Any error becomes a successful Single with status 400, including the BackendError for
        // unknown request types, so subscribers never get onError from this method.
        return result.onErrorResumeNext(Function<Throwable, Single<HttpResponse>> {
            // The message is the throwable's localizedMessage and the body is the throwable itself
            // serialized by Gson.
            Single.just(HttpResponse(400, it.localizedMessage, Gson().toJson(it).toByteArray(), HEADERS))
        })
    }

    /**
     * Serializes as an object with a single value field and is used for the salt reply.
     */
    data class StringValue(@SerializedName("value") val value: String)

    /**
     * Used for the debug-mode reply (false) and the crash-report acknowledgement (true).
     */
    data class BooleanValue(@SerializedName("value") val value: Boolean)

    companion object {
        private const val PASS = "<EMULATOR_PASSWORD>"
        /**
         * Generated once per class load, so salts and expected hashes differ between runs.
         */
        private val VECTOR = BCrypt.gensalt()
        /**
         * A single empty map instance, shared by every response this handler builds.
         */
        internal val HEADERS = HashMap<String, List<String>>()
    }
}
