/*
 * Represents one package of a good as a tree node. It holds the package's barcode, pack quantity,
 * unit and an optional discount.
 */
package by.raldatro.cashbox.domain.pojo.goods.tree

import by.raldatro.cashbox.domain.pojo.goods.GoodsItemPackage
import java.math.BigDecimal

data class GoodsPackNode(val goodId: Long, val barKind: Long, val barValue: String, val packId: Long, val packQuantity: BigDecimal, val unit: Long,
                         val discountType: Int?, val discountValue: BigDecimal?) : GoodsNode() {
    /**
     * Takes every field except the good id from the package.
     */
    constructor(goodId: Long, pack: GoodsItemPackage) : this(goodId, pack.barKind, pack.barValue, pack.packId, pack.packQuantity, pack.unit, pack.discountType, pack.discountValue)
}
