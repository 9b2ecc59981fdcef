/*
 * Lists the supported currencies, each with a numeric iso code; default always returns BYN.
 */
package by.raldatro.corelib.cashbox.pojo.currency

enum class Currency(val iso: Int) {

    BYN(933),
    RUB(643),
    EUR(978),
    USD(840);

    companion object {
        val default: Currency
            get() = BYN
    }
}
