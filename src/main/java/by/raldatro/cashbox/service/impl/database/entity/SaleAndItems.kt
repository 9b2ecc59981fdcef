/*
 * Pairs one sale row with its item rows as a single value.
 */
package by.raldatro.cashbox.service.impl.database.entity

data class SaleAndItems(
    val saleEntity: SaleEntity,

    val items: List<SaleItemEntity>
)
