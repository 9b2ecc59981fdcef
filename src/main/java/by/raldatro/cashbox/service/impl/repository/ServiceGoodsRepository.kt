package by.raldatro.cashbox.service.impl.repository

import by.raldatro.cashbox.domain.goods.GoodsRepository
import by.raldatro.cashbox.domain.pojo.goods.GoodsGroup
import by.raldatro.cashbox.domain.pojo.goods.GoodsItem
import by.raldatro.cashbox.service.impl.database.Database
import by.raldatro.cashbox.service.impl.database.toDomain
import by.raldatro.cashbox.service.impl.database.toEntity
import io.reactivex.Completable
import io.reactivex.Single
import java.io.File
import javax.inject.Inject

class ServiceGoodsRepository @Inject constructor(
    private val database: Database
) : GoodsRepository {

    /**
     * The file name is relative, so it resolves against the process working directory. The file is
     * re-read on each subscription, and if it is missing the Single emits an error.
     */
    override fun getTestResponse(): Single<String> = Single.fromCallable {
        File("testGoods.json").readText()
    }

    override fun replaceGoods(goods: List<GoodsItem>, groups: List<GoodsGroup>): Completable = Completable.fromAction {

        val groupsEntities = groups.map { it.toEntity() }

        val goodsEntities = goods.map { it.toEntity() }
        // Barcodes from all items are flattened into one set, so entities that compare equal are
        // stored only once. The set does not keep list order.
        val barcodeEntities = goods.flatMap { it.barCodeList }.map { it.toEntity() }.toHashSet()
        val packagesEntities = goods.flatMap { it.addPackList }.map { it.toEntity() }.toHashSet()

        // All four entity lists go to the database in a single call.
        database.replaceGoods(goodsEntities, barcodeEntities.toList(), packagesEntities.toList(), groupsEntities)
    }

    /**
     * A null parentId is passed to the database unchanged.
     */
    override fun getItems(parentId: Long?) = Single.fromCallable { database.getGoodsItems(parentId).map { it.toDomain() } }

    override fun getGroups(parentId: Long?) = Single.fromCallable { database.getGroups(parentId).map { it.toDomain() } }

    override fun searchGoods(query: String): Single<List<GoodsItem>> = Single.fromCallable {
        database.searchGoods(query).map { it.toDomain() }
    }

    override fun clearGoods() = Completable.fromAction { database.clearGoods() }
}
