/*
 * Immutable goods item with price, VAT and discount fields; it nests package and barcode records
 * as lists, and data-class equality compares every field, lists included.
 */
package by.raldatro.cashbox.domain.pojo.goods

import java.math.BigDecimal

data class GoodsItem (
    val externalId: String?,
    val goodId: Long,
    val goodName: String,
    val groupId: Long?,
    val isService: Int,
    val isWeight: Int,
    val quantity: BigDecimal?,
    val sellPrice: BigDecimal,
    val sellVatId: Long,
    val unit: Long,
    val vendorCode: String,
    val discountType: Int?,
    val discountValue: BigDecimal?,
    val addPackList: List<GoodsItemPackage>,
    val barCodeList: List<GoodsBarCode>,
    val sellCurrIso: String?
)
