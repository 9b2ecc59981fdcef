/*
 * Turns a stored goods item into a tree-layer value: integer flags become Booleans, and barcodes
 * become GoodsBarCodeNode values. Two derived properties expose the sale currency and the main
 * barcode as a number.
 */
package by.raldatro.cashbox.domain.pojo.goods.tree

import by.raldatro.corelib.cashbox.pojo.currency.Currency
import java.math.BigDecimal

data class GoodsItem(
        val externalId: String?,
        val goodId: Long,
        val goodName: String,
        val groupId: Long?,
        val isService: Boolean,
        val isWeight: Boolean,
        val quantity: BigDecimal?,
        val sellPrice: BigDecimal,
        val sellVatId: Long,
        val unit: Long,
        val vendorCode: String,

        val discountType: Int?,
        val discountValue: BigDecimal?,

        val barCodeList: List<GoodsBarCodeNode>,

		val sellCurrIso: String?
) {
    /**
     * isService and isWeight are true only for a source value of exactly 1. Barcodes keep their
     * source order.
     */
    constructor(item: by.raldatro.cashbox.domain.pojo.goods.GoodsItem) : this(
            item.externalId,
            item.goodId,
            item.goodName,
            item.groupId,
            item.isService == 1,
            item.isWeight == 1,
            item.quantity,
            item.sellPrice,
            item.sellVatId,
            item.unit,
            item.vendorCode,
            item.discountType,
            item.discountValue,
            item.barCodeList.map(::GoodsBarCodeNode),
            item.sellCurrIso
    )

    /**
     * A null sellCurrIso falls back to BYN; otherwise the code is resolved through
     * Currency.valueOf.
     */
    val currency: Currency
        get() = if (sellCurrIso!= null) Currency.valueOf(sellCurrIso) else Currency.BYN

    /**
     * Uses the first barcode flagged main. If there is none, or its value is not numeric (for
     * example "12A") or is too large for a Long, the result is 0.
     */
    val mainBarCode: Long
        get() = barCodeList
                .firstOrNull { it.isMain }
                ?.barValue
                ?.toLongOrNull()
                ?: 0
}
