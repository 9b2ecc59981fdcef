/*
 * Downloads the full goods catalogue, saves it locally and reports which currencies the goods are
 * sold in. The endpoint URL and token information are fetched together, then a certificate-signed
 * LoadGoodsHttpRequest is sent. A 200 response is parsed with Gson, and its goods and groups
 * replace the stored ones before the currency list is emitted. Any other status becomes a backend
 * error.
 */
package by.raldatro.cashbox.domain.goods.usecase

import by.raldatro.cashbox.domain.backendError
import by.raldatro.cashbox.domain.goods.GoodsRepository
import by.raldatro.cashbox.domain.http.LoadGoodsHttpRequest
import by.raldatro.cashbox.domain.pojo.goods.GoodsItem
import by.raldatro.cashbox.domain.pojo.goods.GoodsResponse
import by.raldatro.corelib.cashbox.pojo.currency.Currency
import by.raldatro.corelib.cashbox.pojo.token.HttpResponse
import by.raldatro.corelib.cashbox.token.TokenRepository
import by.raldatro.corelib.domain.executor.Executors
import by.raldatro.corelib.domain.usecase.SingleUseCase
import com.google.gson.Gson
import io.reactivex.Single
import io.reactivex.rxkotlin.Singles
import javax.inject.Inject
import kotlin.text.Charsets

/**
 * Takes no input: the parameter type is Nothing?, so callers can only pass null.
 */
class UpdateGoodsUseCase @Inject constructor(
    private val tokenRepository: TokenRepository,
    private val goodsRepository: GoodsRepository,
    executors: Executors
) : SingleUseCase<List<Currency>, Nothing?>(executors) {
    /**
     * The result holds one Currency per distinct raw sellCurrIso, and a null code becomes BYN. For
     * example, codes USD, USD and null give [USD, BYN]. Currency.valueOf throws on a code with no
     * matching constant, which fails the Single.
     */
    override fun buildUseCase(params: Nothing?): Single<List<Currency>> {
        // Both sources must succeed; if either one fails, the whole use case fails with that
        // error.
        return Singles.zip(
            tokenRepository.loadEndpointUrl(),
            tokenRepository.getInformation()
        )
            .flatMap { (hostUrl, info) ->
                tokenRepository.httpExecute(
                    LoadGoodsHttpRequest(hostUrl, tokenRepository, info.certificate)
                )
                    .flatMap { response: HttpResponse ->
                        if (response.code == 200) {
                            // The body is decoded as UTF-8 before parsing. If Gson throws on a
                            // malformed body inside flatMap, the Single emits that as an error.
                            val goodsResponse: GoodsResponse =
                                Gson().fromJson(
                                    String(
                                        response.body,
                                        Charsets.UTF_8
                                    ), GoodsResponse::class.java
                                )
                            // andThen passes the parsed response on only after replaceGoods
                            // completes. If storing fails, no currencies are emitted.
                            return@flatMap goodsRepository.replaceGoods(
                                goodsResponse.goods, goodsResponse.groups
                            )
                                .andThen(Single.just(goodsResponse))
                        } else {
                            // Any status except exactly 200, even another 2xx, is turned into the
                            // error that backendError builds from the response.
                            return@flatMap Single.error<GoodsResponse>(
                                response.backendError()
                            )
                        }
                    }
                    .map { goodsResponse: GoodsResponse ->
                        goodsResponse.goods
                            .distinctBy { good: GoodsItem -> good.sellCurrIso }
                            .map { good: GoodsItem -> good.sellCurrIso }
                            .map { sellCurrIso ->
                                sellCurrIso?.let { Currency.valueOf(it) } ?: Currency.BYN
                            }
                    }
            }
    }
}
