/*
 * Holds a cashier's id and name as a plain value.
 */
package by.raldatro.corelib.cashbox.pojo

data class Cashier(
    val id: String,
    val name: String
)
