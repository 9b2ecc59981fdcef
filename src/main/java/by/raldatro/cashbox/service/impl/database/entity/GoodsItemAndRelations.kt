/*
 * Bundles one goods item with its barcode and package rows.
 */
package by.raldatro.cashbox.service.impl.database.entity

data class GoodsItemAndRelations(
    val goodsItemEntity: GoodsItemEntity,

    val barCodes: List<GoodsBarCodeEntity>,

    val packs: List<GoodsItemPackageEntity>
)
