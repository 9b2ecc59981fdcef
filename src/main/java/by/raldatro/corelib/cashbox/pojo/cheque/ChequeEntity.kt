/*
 * A flat cheque record that keeps its totals as strings, its date as a Long, its chequeType as an
 * Int code such as the companion constants, and a sent flag.
 */
package by.raldatro.corelib.cashbox.pojo.cheque

data class ChequeEntity(
        val id: String,
        val totals: String,
        val totalsCashSum: String,
        val totalsCashlessSum: String,
        val totalsOtherSum: String,
        val number: Long,
        val date: Long,
        val chequeType: Int,
        val sent: Boolean
) {
    /**
     * The type codes run from 1 to 9 with no gaps or repeats.
     */
    companion object {
        const val TYPE_DEPOSIT = 1
        const val TYPE_WITHDRAW = 2
        const val TYPE_SALE = 3
        const val TYPE_MONEY_BACK = 4
        const val TYPE_Z_REPORT = 5
        const val TYPE_ROLLBACK = 6
        const val TYPE_PAY = 7
        const val TYPE_PAY_ROLLBACK = 8
        const val TYPE_MONEYBACK_ROLLBACK = 9
    }
}
