/*
 * Holds one barcode of a goods item, copied from a GoodsBarCode.
 */
package by.raldatro.cashbox.domain.pojo.goods.tree

import by.raldatro.cashbox.domain.pojo.goods.GoodsBarCode

data class GoodsBarCodeNode(
        val barId: Long,
        val barKind: Long,
        val barValue: String,
        val isMain: Boolean
) {
    /**
     * isMain becomes true only when the source flag is exactly 1, so 0 or 2 both give false.
     */
    constructor(barCode: GoodsBarCode) : this(
            barCode.barId,
            barCode.barKind,
            barCode.barValue,
            barCode.isMain == 1
    )
}
