/*
 * Immutable barcode record, tied to a goods item through goodId.
 */
package by.raldatro.cashbox.domain.pojo.goods

data class GoodsBarCode (
    val barId: Long,
    val barKind: Long,
    val barValue: String,
    val goodId: Long,
    val isMain: Int
)
