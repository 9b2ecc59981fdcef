/*
 * Storage contract for goods and goods groups: Rx reads by parent id or search text, plus bulk
 * replace, clear and a test request.
 */
package by.raldatro.cashbox.domain.goods

import by.raldatro.cashbox.domain.pojo.goods.GoodsGroup
import by.raldatro.cashbox.domain.pojo.goods.GoodsItem
import io.reactivex.Completable
import io.reactivex.Single

interface GoodsRepository {

    /**
     * A nullable parentId is forwarded as given by the use cases.
     */
    fun getItems(parentId: Long?): Single<List<GoodsItem>>

    fun getGroups(parentId: Long?): Single<List<GoodsGroup>>

    fun searchGoods(query: String): Single<List<GoodsItem>>

    fun replaceGoods(goods: List<GoodsItem>, groups: List<GoodsGroup>): Completable

    fun clearGoods(): Completable

    fun getTestResponse(): Single<String>
}
