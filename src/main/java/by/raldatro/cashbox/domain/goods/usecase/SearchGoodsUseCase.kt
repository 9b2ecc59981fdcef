/*
 * Searches goods by text and turns the matching items into tree nodes, with no groups included.
 */
package by.raldatro.cashbox.domain.goods.usecase

import by.raldatro.cashbox.domain.goods.GoodsRepository
import by.raldatro.cashbox.domain.pojo.goods.GoodsGroup
import by.raldatro.cashbox.domain.pojo.goods.tree.GoodsNodes
import by.raldatro.cashbox.domain.toNodeList
import by.raldatro.corelib.domain.executor.Executors
import by.raldatro.corelib.domain.usecase.SingleUseCase
import javax.inject.Inject

class SearchGoodsUseCase @Inject constructor(
        private val goodsRepository: GoodsRepository,
        executors: Executors
) : SingleUseCase<GoodsNodes, String>(executors) {

    /**
     * checkNotNull throws IllegalStateException while the use case is being built if the query is
     * null, and the query is also passed to toNodeList.
     */
    override fun buildUseCase(params: String?) = goodsRepository
            .searchGoods(checkNotNull(params))
            .map { Pair(it, listOf<GoodsGroup>()).toNodeList(params) }

}
