/*
 * Builds a POST asking the server to email an X report. The body carries the email, the request
 * time and a report object built from the seller credentials and the XReport, with one counter
 * entry for each element of reportCounters. The whole JSON passes through createSignedJson with
 * the token repository and certificate.
 */
package by.raldatro.cashbox.domain.http

import by.raldatro.cashbox.domain.createSignedJson
import by.raldatro.cashbox.domain.http.base.PostHttpRequest
import by.raldatro.corelib.cashbox.pojo.report.XReport
import by.raldatro.corelib.cashbox.pojo.token.CashboxCredentials
import by.raldatro.corelib.cashbox.token.TokenRepository
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.TimeZone

class SendXReportToEmailHttpRequest(
    hostUrl: String,
    tokenRepository: TokenRepository,
    certificate: ByteArray,
    email: String,
    creds: CashboxCredentials,
    xreport: XReport
) : PostHttpRequest(
    url = "$hostUrl/proxy/rsCashAppsWeb/noauth/avcashdesk/checks/x-report/send-to-email",
    signedJson = createSignedJson(tokenRepository,
        json = JsonObject().apply {
            addProperty("email", email)
            addProperty("request_time", System.currentTimeMillis())
            add("report", JsonObject().apply {
                // This is read separately from request_time above, so the two values can differ by
                // a few milliseconds.
                val timeMillis = System.currentTimeMillis()
                // This is the default zone's offset from UTC at this instant in milliseconds,
                // daylight saving included. For example, at UTC+3 it is 10,800,000.
                val timeOffset = TimeZone.getDefault().getOffset(timeMillis)

                addProperty("address", creds.sellerAddress)
                addProperty("name", creds.sellerName)
                addProperty("cashRegisterId", xreport.cashRegisterId)
                // The date is epoch millis shifted by the offset, so local wall-clock time is
                // encoded as if it were UTC. At UTC+3, 1,000,000,000,000 becomes
                // 1,000,010,800,000.
                addProperty("date", timeMillis + timeOffset)
                addProperty("firstSaleNumber", xreport.firstSaleNumber)
                addProperty("lastSaleNumber", xreport.lastSaleNumber)
                addProperty("number", xreport.reportNumber)
                addProperty("salesCount", xreport.salesCount)
                // The offset used here is the one at the current moment, not at the shift's own
                // instant. Across a daylight-saving change the result can therefore be an hour off
                // the shift's local time.
                addProperty("shiftOpenDate", xreport.shiftOpenDate.time + timeOffset)
                addProperty("unp", xreport.unp)
                add("counters", JsonArray().apply {
                    xreport.reportCounters.forEach { counter ->
                        add(JsonObject().apply {
                            addProperty("cancelCount", counter.cancelCount)
                            addProperty("cancelSum", counter.cancelSum.toDouble())
                            addProperty("correctionCount", counter.correctionCount)
                            addProperty("correctionSum", counter.correctionSum.toDouble())
                            // The currency goes out as its name string, not as a code or number.
                            addProperty("currency", counter.currency.name)
                            addProperty("depositCount", counter.depositCount)
                            addProperty("depositSum", counter.depositSum.toDouble())
                            // fullCash takes its value from cashIn; the JSON key and the field
                            // name differ.
                            addProperty("fullCash", counter.cashIn.toDouble())
                            addProperty("moneyBackCount", counter.moneyBackCount)
                            addProperty("moneyBackSum", counter.moneyBackSum.toDouble())
                            addProperty("rollbackCount", counter.rollbackCount)
                            addProperty("rollbackSum", counter.rollbackSum.toDouble())
                            addProperty("saleCashSum", counter.saleCashSum.toDouble())
                            addProperty("saleCashlessSum", counter.saleCashlessSum.toDouble())
                            addProperty("saleCount", counter.saleCount)
                            addProperty("saleSum", counter.saleSum.toDouble())
                            addProperty("withdrawCount", counter.withdrawCount)
                            addProperty("withdrawSum", counter.withdrawSum.toDouble())
                        })
                    }
                })
            })
        }.toString(),
        cert = certificate
    )
)
