/*
 * Turns a backend HTTP response into a single-value stream holding the salt, and raises the
 * backend error for any code other than 200. It implements the RxJava function type, so it can be
 * passed straight to operators such as flatMap.
 */
package by.raldatro.cashbox.domain

import by.raldatro.corelib.cashbox.pojo.token.HttpResponse

import com.google.gson.Gson
import com.google.gson.JsonObject

import io.reactivex.Single
import io.reactivex.functions.Function

import java.net.HttpURLConnection

/**
 * Reads the salt from a successful backend response, otherwise throws the backend error.
 */
internal object SignedSaltReader : Function<HttpResponse, Single<SaltWrapper>> {

    override fun apply(saltResponse: HttpResponse): Single<SaltWrapper> {
        if (saltResponse.code == HttpURLConnection.HTTP_OK) {
            // The body bytes become a string, which is then parsed as a JSON object.
            val saltResponseJson = Gson().fromJson(
                String(saltResponse.body),
                JsonObject::class.java
            )
            // For a body such as {"value":"abc"}, the salt is abc.
            val salt: String = saltResponseJson.get("value").asString

            return Single.just(SaltWrapper(salt))
        } else {
            // Inside flatMap, this exception reaches subscribers as onError.
            throw saltResponse.backendError()
        }
    }

}
