/*
 * Wraps the one text query string used when searching goods.
 */
package by.raldatro.cashbox.service.api

data class SearchGoodsInputData(
        val query: String
)
