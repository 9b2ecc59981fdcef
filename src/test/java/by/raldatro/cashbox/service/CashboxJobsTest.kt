/*
 * Runs the HTTP API end to end against a CashboxService started in this JVM on a free port, with
 * one ordered test per job. The class uses a single instance (PER_CLASS), so the session id, the
 * cheque ids and the server state carry from one test to the next; a test run alone or out of
 * order can fail. start() empties the working directory, starts the fiscal server class from
 * stubs, skips everything without the receipt queue, and writes app.properties before starting the
 * service. call, ok and error post JSON and unwrap the status or error message. eventually polls
 * for background work, and files under stubs/state/server show what reached the server.
 */
package by.raldatro.cashbox.service

import by.raldatro.cashbox.service.di.module.ServiceModule
import org.json.JSONArray
import org.json.JSONObject
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.MethodOrderer
import org.junit.jupiter.api.Order
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import org.junit.jupiter.api.TestMethodOrder
import java.io.ByteArrayInputStream
import java.io.File
import java.net.ServerSocket
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.util.Base64
import java.util.prefs.Preferences
import javax.imageio.ImageIO
import javax.print.PrintServiceLookup

/**
 * The jobs of the HTTP API, run in order against the program as CashboxService starts it, with the token stand-in
 * and the fiscal server / cabinet stand-in of stubs/ (127.0.0.1:443) and the CUPS queue "receipt" as the printer.
 * The surefire execution "jobs" runs it in target/jobs with the settings of the README's start command.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation::class)
class CashboxJobsTest {

    /**
     * ServerSocket(0) picks a free port and is closed right away; the number is then handed to the
     * service.
     */
    private val port = ServerSocket(0).use { it.localPort }
    private val http by lazy { HttpClient.newHttpClient() }    // after the stand-in wrote the trust store
    /**
     * An empty session means no sessionId header is sent.
     */
    private var session = ""
    /**
     * Keys "cash" and "last" are filled by the sales test and used by the rollback, copy, sync and
     * e-mail tests.
     */
    private val ids = mutableMapOf<String, String>()

    @BeforeAll
    fun start() {
        // Deletes everything in the current directory, so the test must run in a directory set
        // aside for it.
        File(".").listFiles()!!.forEach { it.deleteRecursively() }
        // the stand-in writes the trust store before anything in this JVM (the print service lookup too) starts TLS
        Class.forName("stubs.server.FiscalServerStandIn").getMethod("main", Array<String>::class.java)
            .invoke(null, arrayOf<String>())
        // An assumption failing in @BeforeAll skips the whole class, before app.properties is
        // written or the service is started.
        assumeTrue(PrintServiceLookup.lookupPrintServices(null, null).any { it.name == "receipt" }, "CUPS queue receipt")
        // printerName=receipt is also what the settings test expects back from /getSettings.
        File("app.properties").writeText("fiscalTokenConfig=stubs.token.StandInBackendFactory\nprinterName=receipt\n")
        CashboxService().start(arrayOf("port=$port"))
    }

    /**
     * Basic auth carries user "x" with the PIN as password; the sessionId header is added once a
     * login has set one, and Origin only when a test passes it.
     */
    private fun call(uri: String, body: String = "{}", auth: String? = null, origin: String? = null): HttpResponse<String> {
        val request = HttpRequest.newBuilder(URI("http://127.0.0.1:$port$uri")).POST(HttpRequest.BodyPublishers.ofString(body))
        if (origin != null) request.header("Origin", origin)
        if (auth != null) request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString("x:$auth".toByteArray()))
        if (session.isNotEmpty()) request.header("sessionId", session)
        return http.send(request.build(), HttpResponse.BodyHandlers.ofString())
    }

    /**
     * Requires status 200, with the body as the failure message, and returns the raw body.
     */
    private fun ok(uri: String, body: String = "{}"): String =
        call(uri, body).also { assertEquals(200, it.statusCode(), it.body()) }.body()

    /**
     * Requires status 400 and returns error.message from the JSON body, which tests compare with
     * the service's texts.
     */
    private fun error(uri: String, body: String = "{}"): String =
        call(uri, body).also { assertEquals(400, it.statusCode(), it.body()) }
            .let { JSONObject(it.body()).getJSONObject("error").getString("message") }

    private fun login(pin: String) {
        session = JSONObject(call("/login", auth = pin).body()).getString("sessionId")
    }

    /**
     * Up to 60 checks 500 ms apart, about 30 s, before failing with the given description.
     */
    private fun eventually(what: String, check: () -> Boolean) {
        repeat(60) { if (check()) return; Thread.sleep(500) }
        throw AssertionError(what)
    }

    private fun notSentDocuments() = JSONObject(ok("/syncStatus")).getInt("notSentDocuments")

    /**
     * One item of 2 × 1.60 = 3.20. payment is inserted raw into paymentMethods, and ex goes after
     * the currency, so it must start with a comma.
     */
    private fun sale(payment: String, ex: String = "") =
        """{"items":[{"info":{"type":1,"id":100,"productName":"Хлеб ржаной","quantity":2,"amount":1.60},"sum":3.20,
           "discount":0}],"paymentMethods":{$payment},"currency":"BYN"$ex}"""

    @Test @Order(1)
    fun `start downloads the CRL and logs each revocation step`() {
        // Reads log.txt, which the service writes in the working directory.
        eventually("CRL in log.txt") { File("log.txt").readText().contains("CRL updated for root") }
        assertTrue(File("log.txt").readText().contains("File received"))
    }

    @Test @Order(2)
    fun `login checks the PIN on the token, commands need a session with confirmed credentials`() {
        // A wrong PIN gets 401. A session from the right PIN still gets 401 on commands while auth
        // is false; the cabinet auth in the next test changes that.
        assertEquals(401, call("/login", auth = "9999").statusCode())
        assertEquals(401, call("/shiftInfo").statusCode())
        val answer = JSONObject(call("/login", auth = "1234").body())
        session = answer.getString("sessionId")
        assertEquals(false, answer.getBoolean("auth"))
        assertEquals(401, call("/shiftInfo").statusCode())
    }

    @Test @Order(3)
    fun `token info is read without a session, by a browser page only when it comes from this machine`() {
        val info = JSONObject(call("/tokenInfo").body()).getJSONObject("information")
        assertEquals("190123456", info.getString("unp"))
        assertEquals("300123456", info.getString("deviceId"))
        fun allowedOrigin(origin: String) = call("/tokenInfo", origin = origin).headers().firstValue("Access-Control-Allow-Origin").orElse(null)
        // A localhost origin is echoed in Access-Control-Allow-Origin; an outside origin gets no
        // such header.
        assertEquals("http://localhost:3000", allowedOrigin("http://localhost:3000"))
        assertEquals(null, allowedOrigin("https://shop.example"))
    }

    @Test @Order(4)
    fun `cabinet auth stores the credentials and cashbox info comes from the cabinet`() {
        // After this call the session has confirmed credentials, which every later command relies
        // on.
        val user = JSONObject(ok("/auth", """{"login":"cashier","password":"cashier123"}"""))
        assertEquals("190123456", user.getJSONObject("credentials").getString("unp"))
        assertEquals("Магазин «Пример»", JSONObject(ok("/cashboxInfo")).getString("sellPointName"))
    }

    @Test @Order(5)
    fun `settings are written and read back`() {
        // The width is set back to 384 at the end, and the copy test later expects images 384
        // wide.
        ok("/setSettings", """{"printWidth":576,"goodsEnabled":true}""")
        val settings = JSONObject(ok("/getSettings"))
        assertEquals(576, settings.getInt("printWidth"))
        assertEquals("receipt", settings.getString("printerName"))
        ok("/setSettings", """{"printWidth":384}""")
    }

    @Test @Order(6)
    fun `open shift registers and prints the deposits and loads the goods`() {
        // The file time before the shift opens, so the poll sees a new print rather than an old
        // file.
        val printed = File("/var/tmp/receipt.out").lastModified()
        // USD is listed at unscaledValue 32000 with scale 4, that is 3.2000 per unit; the sale and
        // money-back tests rely on USD being in the box and EUR not.
        val result = JSONObject(ok("/openShift", """{"cashier":{"id":"101","name":"Кассиров И.П."},"deposits":{"BYN":100},
            "currencies":[{"currency":"BYN","unscaledValue":1,"scale":0,"units":1},
                          {"currency":"USD","unscaledValue":32000,"scale":4,"units":1}]}"""))
        assertEquals(100, result.getJSONArray("deposits").getJSONObject(0).getJSONObject("totals").getInt("sum"))
        eventually("deposit printed") { File("/var/tmp/receipt.out").lastModified() > printed }
        assertTrue(JSONObject(ok("/getGoods")).getJSONArray("nodes").length() > 0)
        // The lowercase query "хл" finds "Хлеб ржаной", so the search ignores case.
        assertEquals("Хлеб ржаной", JSONObject(ok("/searchGoods", """{"query":"хл"}"""))
            .getJSONArray("itemsDict").getJSONObject(0).getString("goodName"))
    }

    @Test @Order(7)
    fun `sales in cash, by card and in foreign currency are registered`() {
        // ids["cash"] is the first sale and ids["last"] the third; the card sale's id is not kept.
        ids["cash"] = JSONObject(ok("/registerSale", sale(""""CASH":3.20"""))).getString("id")
        assertEquals("PAYMENT", JSONObject(ok("/registerSale", sale(""""CARD":3.20""")))
            .getJSONObject("cardCheck").getString("operation"))
        ids["last"] = JSONObject(ok("/registerSale", sale(""""CASH":3.20""", ""","exPaymentMethods":{"CASH":{"USD":{"value":1}}}""")))
            .getString("id")
        // the foreign cash is taken in as a USD deposit and the BYN paid out as a withdraw
        val cheques = JSONArray(ok("/getCheques")).map { it as JSONObject }
        // The counts are over the whole /getCheques list, so any document added by an earlier test
        // changes them.
        assertEquals(3, cheques.count { it.getInt("chequeType") == 3 })
        assertTrue(cheques.any { it.getInt("chequeType") == 2 && it.getString("totals") == "3.20" })
    }

    @Test @Order(8)
    fun `deposit and withdraw change the cash, a withdraw beyond it is refused`() {
        ok("/registerDeposit", """{"amount":{"currency":"BYN","value":50}}""")
        ok("/registerWithdraw", """{"amount":{"currency":"BYN","value":20}}""")
        // 1000 BYN is more than the cash taken in so far, so the withdraw is refused with this
        // message.
        assertEquals("Недостаточно наличных средств в кассе",
            error("/registerWithdraw", """{"amount":{"currency":"BYN","value":1000}}"""))
    }

    @Test @Order(9)
    fun `money back of an item, too small a sum or a payout in a currency not in the box is refused`() {
        val item = """"info":{"type":1,"id":100,"productName":"Хлеб ржаной","quantity":1,"amount":1.60},"currency":"BYN""""
        ok("/registerMoneyback", """{$item,"paymentMethods":{"CASH":1.60}}""")
        // A payout of 0.001 is refused as too small, while 1.60 just above goes through.
        assertEquals("Слишком маленькая сумма для возврата", error("/registerMoneyback", """{$item,"paymentMethods":{"CASH":0.001}}"""))
        val cheques = JSONArray(ok("/getCheques")).length()
        // EUR is not among the currencies opened with the shift; the unchanged cheque count shows
        // the refused request registered nothing.
        error("/registerMoneyback", """{$item,"paymentMethods":{"CASH":1.60},"exPaymentMethods":{"CASH":{"EUR":{"value":0.50}}}}""")
        assertEquals(cheques, JSONArray(ok("/getCheques")).length())
    }

    @Test @Order(10)
    fun `rollback annuls only the last sale and only once`() {
        // The first cash sale is not the last cheque and is refused. The last one annuls with its
        // sum of 3.20, and a second annulment is refused.
        assertEquals("Аннулировать можно только последний чек", error("/registerRollback", """{"chequeId":"${ids["cash"]}"}"""))
        assertEquals(3.2, JSONObject(ok("/registerRollback", """{"chequeId":"${ids["last"]}"}""")).getJSONObject("totals").getDouble("sum"))
        assertEquals("Нельзя аннулировать чек дважды", error("/registerRollback", """{"chequeId":"${ids["last"]}"}"""))
    }

    @Test @Order(11)
    fun `cancellation and the X report counters come from the token`() {
        ok("/registerCancel", """{"amount":{"currency":"BYN","value":5.00},"correctionsCount":1,"correctionsSum":1.00}""")
        // The counters reflect tests 7 to 11: three sales, the rollback, this cancellation and the
        // money back.
        val byn = JSONObject(ok("/xReport", """{"print":true}""")).getJSONArray("reportCounters").getJSONObject(0)
        assertEquals(3, byn.getInt("saleCount"))
        assertEquals(1, byn.getInt("rollbackCount"))
        assertEquals(1, byn.getInt("cancelCount"))
        assertEquals(1, byn.getInt("moneyBackCount"))
    }

    @Test @Order(12)
    fun `copy and image of a document, an unknown one is not found`() {
        // Printing a copy of the first sale returns value true; the unknown id "0000" gives the
        // not-found message.
        assertEquals(true, JSONObject(ok("/printCopy", """{"chequeId":"${ids["cash"]}"}""")).getBoolean("value"))
        assertEquals("Документ не найден", error("/printCopy", """{"chequeId":"0000"}"""))
        val png = Base64.getDecoder().decode(JSONObject(ok("/getImage", """{"chequeId":"${ids["cash"]}"}""")).getString("img"))
        // The width is the 384 left by the settings test.
        assertEquals(384, ImageIO.read(ByteArrayInputStream(png)).width)
        assertTrue(JSONArray(ok("/getCheques")).any { (it as JSONObject).getString("id") == ids["cash"] })
    }

    @Test @Order(13)
    fun `documents and events are sent to the fiscal server and leave the token queue`() {
        ok("/syncDocs")
        ok("/syncEvents")
        eventually("documents sent") { notSentDocuments() == 0 }
        // The server stores each document under the lowercased cheque id.
        assertTrue(File("stubs/state/server/cashdocs/${ids["cash"]!!.lowercase()}.json").exists())
        eventually("events sent") { JSONObject(ok("/syncStatus")).getInt("notSentEvents") == 0 }
    }

    @Test @Order(14)
    fun `shift info, next cheque number and the cashier`() {
        val shift = JSONObject(ok("/shiftInfo"))
        assertEquals("Кассиров И.П.", shift.getJSONObject("params").getJSONObject("cashier").getString("name"))
        // /nextChequeNumber returns a bare number; the next deposit must get exactly that number,
        // and cashierId then holds the name just set.
        val next = ok("/nextChequeNumber").toLong()
        ok("/setCashier", """{"id":"102","name":"Петров П.П."}""")
        val deposit = JSONObject(ok("/registerDeposit", """{"amount":{"currency":"BYN","value":1}}""")).getJSONObject("header")
        assertEquals(next, deposit.getLong("number"))
        assertEquals("Петров П.П.", deposit.getString("cashierId"))
    }

    @Test @Order(15)
    fun `cheque and X report go to the cabinet by e-mail, the goods report is an image`() {
        ok("/sendToEmail", """{"email":"buyer@mail.example","chequeIds":["${ids["cash"]}"]}""")
        ok("/sendXReport", """{"email":"owner@mail.example"}""")
        // Both addresses must appear in outbox.jsonl, the file where the server keeps outgoing
        // mail.
        val outbox = File("stubs/state/server/outbox.jsonl").readText()
        assertTrue(outbox.contains("buyer@mail.example") && outbox.contains("owner@mail.example"))
        assertTrue(JSONObject(ok("/goodsReport")).getString("img").isNotEmpty())
    }

    @Test @Order(16)
    fun `cabinet password is changed after the old one is checked`() {
        // The wrong old password is refused first; after the change only the new password is
        // accepted by /auth.
        assertEquals("Введен неправильный старый пароль",
            error("/changePassword", """{"login":"cashier","oldPassword":"wrong","newPassword":"new12345"}"""))
        ok("/changePassword", """{"login":"cashier","oldPassword":"cashier123","newPassword":"new12345"}""")
        ok("/auth", """{"login":"cashier","password":"new12345"}""")
    }

    @Test @Order(17)
    fun `connection lost and back logs events 10 and 11 and sends what piled up`() {
        // The endpoint is read from the user preferences node of ServiceModule's package; pointing
        // it at the reserved .invalid domain, which never resolves, breaks the connection.
        val prefs = Preferences.userNodeForPackage(ServiceModule::class.java)
        val endpoint = prefs.get("currentEndpointUrl", "")
        prefs.put("currentEndpointUrl", "https://offline.invalid")
        eventually("connection lost") { prefs.getLong("lostConnectionTime", 0) > 0 }
        // This deposit is registered while the connection is down; it is the document that must be
        // sent once the old endpoint is back.
        ok("/registerDeposit", """{"amount":{"currency":"BYN","value":2}}""")
        // The old endpoint must be restored here, or the later sync waits in this and following
        // tests time out.
        prefs.put("currentEndpointUrl", endpoint)
        eventually("connection restored") { prefs.getLong("lostConnectionTime", 0) == 0L }
        eventually("piled-up document sent") { notSentDocuments() == 0 }
        eventually("events 10 and 11 sent") {
            File("stubs/state/server/events.jsonl").readText().let { it.contains("\"code\":10,") && it.contains("\"code\":11,") }
        }
    }

    @Test @Order(18)
    fun `change PIN with the PUK checked by the token`() {
        // A wrong PUK is refused; the right PUK sets PIN 4321, after which the old PIN 1234 gets
        // 401 and login() replaces the session.
        assertEquals("Неверный PUK. Попробуйте еще раз", error("/changePin", """{"pinCode":"4321","pukCode":"11111111"}"""))
        ok("/changePin", """{"pinCode":"4321","pukCode":"12345678"}""")
        assertEquals(401, call("/login", auth = "1234").statusCode())
        login("4321")
    }

    @Test @Order(19)
    fun `close shift withdraws the cash, prints and sends the Z report`() {
        // Closing the shift returns the Z report, whose id names the file the server must hold
        // once the token queue is empty.
        val zReport = JSONObject(ok("/closeShift"))
        eventually("Z report sent") { notSentDocuments() == 0 }
        assertTrue(File("stubs/state/server/cashdocs/${zReport.getString("id").lowercase()}.json").exists())
        val byn = zReport.getJSONObject("xReport").getJSONArray("reportCounters").getJSONObject(0)
        // Zero cash in means closing the shift withdrew all of it.
        assertEquals(0.0, byn.getDouble("cashIn"))
    }

    @Test @Order(20)
    fun `logout ends the session`() {
        // Logout answers "OK", and the same session id then gets 401.
        assertEquals("OK", ok("/logout"))
        assertEquals(401, call("/shiftInfo").statusCode())
    }
}
