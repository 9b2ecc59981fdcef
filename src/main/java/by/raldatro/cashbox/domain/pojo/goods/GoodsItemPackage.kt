/*
 * Immutable package variant of a goods item, with its own barcode, quantity, unit and discount.
 */
package by.raldatro.cashbox.domain.pojo.goods

import java.math.BigDecimal

data class GoodsItemPackage (
    val barKind: Long,
    val barValue: String,
    val goodId: Long,
    val packId: Long,
    val packQuantity: BigDecimal,
    val unit: Long,
    val discountType: Int?,
    val discountValue: BigDecimal?
)
