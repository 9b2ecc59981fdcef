/*
 * Builds a signed POST to the presales endpoint that describes a pending sale. The body holds the
 * cashier name, currency name, date, one JSON object per sale item, and totals derived from the
 * items and the cheque-wide discount. The body is serialized once, at construction, and signed
 * with the certificate through createSignedJson.
 */
package by.raldatro.cashbox.domain.http.epos

import by.raldatro.cashbox.domain.createSignedJson
import by.raldatro.cashbox.domain.http.base.PostHttpRequest
import by.raldatro.corelib.cashbox.pojo.currency.Currency
import by.raldatro.corelib.cashbox.pojo.sale.Sale
import by.raldatro.corelib.cashbox.pojo.token.Shift
import by.raldatro.corelib.cashbox.token.TokenRepository

import com.google.gson.JsonArray
import com.google.gson.JsonObject

import java.math.BigDecimal

class EposPreSalesHttpRequest(
        hostUrl: String,
        tokenRepository: TokenRepository,
        certificate: ByteArray,
        openedShiftParams: Shift.Params,
        saleItems: List<Sale.Item>,
        chequeDiscount: BigDecimal,
        currency: Currency
) : PostHttpRequest(
        hostUrl + "/proxy/rsCashAppsWeb/noauth/precashdocs/presales",
        createSignedJson(tokenRepository,
                JsonObject().apply {
                    /**
                     * One timestamp feeds both docDate and request_time, so the two always match.
                     */
                    val dateNow = System.currentTimeMillis()
                    addProperty("cashierName", openedShiftParams.cashier.name)
                    addProperty("docCurrency", currency.name)
                    addProperty("docDate", dateNow)
                    var subTotal = BigDecimal.ZERO
                    var discount = BigDecimal.ZERO
                    val products = JsonArray()
                    /**
                     * Item sums and item discounts are accumulated exactly in BigDecimal while the
                     * products are emitted. An empty list gives an empty array and all totals
                     * zero.
                     */
                    saleItems.forEach { item ->
                        subTotal = subTotal.add(item.sum)
                        discount = discount.add(item.discount)
                        val product = JsonObject()
                        // Each BigDecimal value becomes a double only when it is written.
                        product.addProperty("discount", item.discount.toDouble())
                        product.addProperty("productName", item.info.productName)
                        product.addProperty("quantity", item.info.quantity.toDouble())
                        product.addProperty("sum", item.sum.toDouble())
                        product.addProperty("unitCost", item.info.amount.toDouble())
                        products.add(product)
                    }
                    add("preSalesProducts", products)
                    /**
                     * For example, item sums 10 and 5 with discounts 1 and 0, plus a cheque
                     * discount of 2, give subDiscount 3, subTotalSumSales 14 and totalSum 12.
                     */
                    val subDiscount = chequeDiscount.add(discount)
                    val subTotals = subTotal.subtract(discount)
                    val total = subTotal.subtract(subDiscount)
                    addProperty("subTotalDiscountSales", subDiscount.toDouble())
                    addProperty("subTotalSumSales", subTotals.toDouble())
                    addProperty("totalSum", total.toDouble())
                    addProperty("request_time", dateNow)
                }.toString(),
                certificate
        )
)
