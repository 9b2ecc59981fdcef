/*
 * Holds the ID of the cheque to roll back and an optional cashier ID, null by default.
 */
package by.raldatro.corelib.cashbox.rollback.query

data class RollbackQuery(
        val chequeId: String,
        val cashierId: String? = null
)
