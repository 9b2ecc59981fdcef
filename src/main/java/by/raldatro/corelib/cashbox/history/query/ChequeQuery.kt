/*
 * Pairs a cheque id with a type code that selects its loader.
 */
package by.raldatro.corelib.cashbox.history.query

data class ChequeQuery(
        val id: String,
        val type: Int
)
