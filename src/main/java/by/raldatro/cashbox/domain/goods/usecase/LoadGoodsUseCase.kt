/*
 * Loads one level of the goods tree: items and groups for the same parent id are requested
 * together with zip and converted into a single node list.
 */
package by.raldatro.cashbox.domain.goods.usecase

import by.raldatro.cashbox.domain.goods.GoodsRepository
import by.raldatro.cashbox.domain.pojo.goods.tree.GoodsNodes
import by.raldatro.cashbox.domain.toNodeList
import by.raldatro.corelib.domain.executor.Executors
import by.raldatro.corelib.domain.usecase.SingleUseCase
import io.reactivex.Single
import io.reactivex.rxkotlin.Singles
import javax.inject.Inject

class LoadGoodsUseCase @Inject constructor(
        private val goodsRepository: GoodsRepository,
        executors: Executors
) : SingleUseCase<GoodsNodes, Long?>(executors) {

    /**
     * params, null included, goes unchanged to both repository calls, so items and groups always
     * come from the same parent.
     */
    override fun buildUseCase(params: Long?): Single<GoodsNodes> {

        return Singles.zip(
                goodsRepository.getItems(params),
                goodsRepository.getGroups(params)
        )
                .map { it.toNodeList() }
    }

}
