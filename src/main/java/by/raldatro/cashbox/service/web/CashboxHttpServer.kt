/*
 * Runs a local HTTP server, bound to the loopback address on the configured port, that exposes
 * cashbox commands to callers on the same machine. A client first POSTs to /login with basic-auth
 * credentials whose password is checked as a PIN; the handler compares the token's credentials,
 * updates the endpoint URL, runs both syncs and returns a random session id. Later command
 * requests must send that id in a sessionId header, which SessionAuth compares with the stored
 * session. The session and authenticated fields are written by the /login, /logout and /auth
 * handlers and read by every SessionAuth. Construction binds the port; start() must be called
 * before any request is served.
 */
package by.raldatro.cashbox.service.web

import by.raldatro.cashbox.service.common.PrefsManager
import by.raldatro.cashbox.service.core.Events
import by.raldatro.cashbox.service.core.StartParams
import by.raldatro.cashbox.service.core.getEndpointUrl
import by.raldatro.cashbox.service.core.writeResponse
import by.raldatro.cashbox.service.web.handler.CommandHandler
import by.raldatro.corelib.cashbox.token.exception.TokenNotFoundException
import by.raldatro.corelib.cashbox.token.usecase.CheckDeviceAuthorizedUseCase
import by.raldatro.corelib.cashbox.token.usecase.CheckPinCodeUseCase
import by.raldatro.corelib.cashbox.token.usecase.LoadTokenInfoUseCase
import by.raldatro.corelib.cashbox.token.usecase.LogoutUseCase
import by.raldatro.corelib.cashbox.token.usecase.RequestSyncDocumentsUseCase
import by.raldatro.corelib.cashbox.token.usecase.RequestSyncEventsUseCase
import by.raldatro.corelib.domain.bus.Bus
import by.raldatro.corelib.domain.utils.Logger
import com.sun.net.httpserver.Authenticator
import com.sun.net.httpserver.BasicAuthenticator
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import com.sun.net.httpserver.HttpServer
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.Executors
import javax.inject.Inject

/**
 * The constructor only binds and wires contexts; startParams is used just to pick the port.
 */
class CashboxHttpServer @Inject constructor(
    private val commandHandler: CommandHandler,
    private val logoutUseCase: LogoutUseCase,
    private val checkDeviceAuthorizedUseCase: CheckDeviceAuthorizedUseCase,
    private val checkPinCodeUseCase: CheckPinCodeUseCase,
    private val loadTokenInfoUseCase: LoadTokenInfoUseCase,
    private val syncDocumentsUseCase: RequestSyncDocumentsUseCase,
    private val syncEventsUseCase: RequestSyncEventsUseCase,
    private val prefsManager: PrefsManager,
    private val bus: Bus,
    private val logger: Logger,
    startParams: StartParams
) {

    /**
     * Stays null until a login completes, is replaced by each new login, and is cleared by
     * /logout; while null, every SessionAuth check fails.
     */
    private var session: String? = null
    /**
     * Set by /login from the credential comparison and by /auth from its response code;
     * SessionAuth instances without ignoreAuth reject requests while it is false.
     */
    private var authenticated: Boolean = true

    /**
     * These filter and authenticator instances are shared by every context they are added to.
     */
    private val corsFilter = CORSFilter()
    private val sessionAuth = SessionAuth()
    private val postFilter = PostFilter()
    private val server: HttpServer

    init {
        val httpServer = HttpServer.create()
        val localHost = InetAddress.getLoopbackAddress()
        val address = InetSocketAddress(localHost, startParams.port)
        // A backlog of 0 lets the system choose the queue length; the loopback address keeps the
        // port unreachable from other hosts.
        httpServer.bind(address, 0)

        val loginContext =
            httpServer.createContext("/login", object : HttpHandler {
                override fun handle(exchange: HttpExchange) {
                    logger.info(TAG, "/login")
                    // Blocks the handler thread until the first token info arrives; the result is
                    // true when any credential is empty or differs from the key's information,
                    // e.g. settings UNP "1" against key UNP "2" gives true.
                    val tokenUnauthorized =
                        loadTokenInfoUseCase.execute(null, false).firstOrError()
                            .map { tokenInfo ->
                                val errorCredentials =
                                    tokenInfo.credentials.unp.isEmpty() || tokenInfo.credentials.deviceId.isEmpty() ||
                                            tokenInfo.credentials.operatorCode.isEmpty() ||
                                            tokenInfo.information.unp != tokenInfo.credentials.unp ||
                                            tokenInfo.information.deviceId != tokenInfo.credentials.deviceId ||
                                            tokenInfo.information.operatorCode != tokenInfo.credentials.operatorCode
                                // Both sets of values are logged so the mismatching field can be
                                // seen.
                                if (errorCredentials) {
                                    logger.info(
                                        TAG,
                                        "Настройки->УНП: ${tokenInfo.credentials.unp} " +
                                                "Рег№: ${tokenInfo.credentials.deviceId} " +
                                                "Код оператора: ${tokenInfo.credentials.operatorCode}"
                                    )
                                    logger.info(
                                        TAG,
                                        "Ключ (${tokenInfo.information.serialNumber})->" +
                                                "УНП: ${tokenInfo.information.unp} " +
                                                "Рег№: ${tokenInfo.information.deviceId} " +
                                                "Код оператора: ${tokenInfo.information.operatorCode}"
                                    )
                                }
                                val endpointUrl = tokenInfo.getEndpointUrl()
                                // The event is published only when the derived URL actually
                                // differs from the stored one.
                                if (prefsManager.getCurrentEndpointUrl() != endpointUrl) {
                                    prefsManager.setCurrentEndpointUrl(endpointUrl)
                                    bus.publish(Events.EndpointChangedEvent())
                                }
                                return@map errorCredentials
                            }.blockingGet()
                    authenticated = !tokenUnauthorized

                    // Events are synced before documents, and the login response waits for both to
                    // finish.
                    syncEventsUseCase.execute(null, false).blockingAwait()
                    syncDocumentsUseCase.execute(null, false).blockingAwait()

                    logger.info(TAG, "authenticated-> $authenticated")
                    val sessionId = UUID.randomUUID().toString()
                    val response = """{"sessionId":"$sessionId", "auth":$authenticated}"""
                    exchange.writeResponse(200, response)
                    logger.info(TAG, "response-> auth:$authenticated")
                    // The session is stored after the response is written, so requests sent with
                    // the new id before this line still fail SessionAuth.
                    session = sessionId
                }
            })
        // Filters run in the order they are added, so CORS answers an OPTIONS preflight before
        // PostFilter could reject it with 404.
        loginContext.authenticator = Auth()
        loginContext.filters.add(corsFilter)
        loginContext.filters.add(postFilter)

        val logoutContext =
            httpServer.createContext("/logout", object : HttpHandler {
                override fun handle(exchange: HttpExchange) {
                    logger.info(TAG, "/logout")
                    // The session is cleared first and logout errors are swallowed, so the caller
                    // always gets 200 and the old id stops working.
                    session = null
                    logoutUseCase.execute().onErrorComplete().blockingAwait()
                    exchange.writeResponse(200, "OK")
                }
            })
        logoutContext.authenticator = sessionAuth
        logoutContext.filters.add(corsFilter)
        logoutContext.filters.add(postFilter)

        // /tokenInfo and /changePin have no authenticator and no PostFilter, so requests with any
        // method reach commandHandler.
        val tokenInfoContext = httpServer.createContext("/tokenInfo", commandHandler)
        tokenInfoContext.filters.add(corsFilter)

        val changePinContext = httpServer.createContext("/changePin", commandHandler)
        changePinContext.filters.add(corsFilter)

        val authContext = httpServer.createContext("/auth", object : HttpHandler {
            override fun handle(exchange: HttpExchange) {
                commandHandler.handle(exchange)
                // A response code other than 200 marks the device as unauthenticated for later
                // session checks.
                authenticated = exchange.responseCode == 200
            }
        })
        // ignoreAuth lets a logged-in client reach /auth while authenticated is still false.
        authContext.authenticator = SessionAuth(true)
        authContext.filters.add(corsFilter)
        authContext.filters.add(postFilter)

        // Resolves to the vararg extension below, because no member overload takes this many
        // strings.
        httpServer.createContext("/openShift", "/closeShift", "/registerSale", "/registerDeposit",
            "/registerWithdraw", "/registerMoneyback", "/registerRollback", "/registerCancel", "/xReport",
            "/printCopy", "/syncStatus", "/syncDocs", "/syncEvents", "/shiftInfo", "/getCheques", "/getImage",
            "/getSettings", "/setSettings", "/nextChequeNumber", "/sendToEmail", "/sendXReport", "/cashboxInfo",
            "/getGoods", "/searchGoods", "/goodsReport", "/setCashier", "/changePassword")

        // One thread handles every request in turn, so a blocking use case delays all other calls,
        // and handlers never touch session or authenticated concurrently.
        httpServer.executor = Executors.newSingleThreadExecutor()
        server = httpServer
    }

    /**
     * Inside, the two-argument call resolves to the HttpServer member, so each URI gets
     * commandHandler, sessionAuth, CORS and the POST-only filter.
     */
    private fun HttpServer.createContext(vararg commandUris: String) {
        commandUris.forEach { uri ->
            createContext(uri, commandHandler).apply {
                authenticator = sessionAuth
                filters.add(corsFilter)
                filters.add(postFilter)
            }
        }
    }

    fun start() {
        server.start()
    }

    // ignoreAuth lets a valid session pass even when the token credentials were not confirmed
    inner class SessionAuth(private val ignoreAuth: Boolean = false) : Authenticator() {
        /**
         * The device check runs only after the session matches; for example, a matching header
         * with authenticated false and ignoreAuth false returns 401 without calling it.
         */
        override fun authenticate(exchange: HttpExchange): Result =
            if (session != null &&
                exchange.requestHeaders.getFirst("sessionId") == session &&
                (ignoreAuth || authenticated)) {
                try {
                    checkDeviceAuthorizedUseCase.execute().blockingAwait()
                    Success(null)
                } catch (t: Throwable) {
                    logger.error(TAG, t.localizedMessage, t)
                    Failure(401)
                }
            } else {
                Failure(401)
            }
    }

    /**
     * Only the password is checked, as a PIN; the login name is ignored.
     */
    inner class Auth : BasicAuthenticator("get") {
        override fun checkCredentials(login: String, pass: String): Boolean {
            return try {
                checkPinCodeUseCase.execute(pass).blockingAwait()
                true
            } catch (t: Throwable) {
                // A missing token is logged without a stack trace; any other failure keeps it.
                if (t is TokenNotFoundException) {
                    logger.error(TAG, "Token not found")
                } else {
                    logger.error(TAG, t.localizedMessage, t)
                }
                false
            }
        }
    }

    class CORSFilter : com.sun.net.httpserver.Filter() {
        // only pages served from this machine may call the service from a browser
        private val localOrigin = Regex("https?://(localhost|127\\.0\\.0\\.1|\\[::1])(:\\d+)?")

        override fun doFilter(exchange: HttpExchange, chain: Chain) {
            val origin = exchange.requestHeaders.getFirst("Origin")
            if (origin != null && localOrigin.matches(origin)) {
                exchange.responseHeaders.add("Access-Control-Allow-Credentials", "true")
                exchange.responseHeaders.add("Access-Control-Allow-Origin", origin)
                exchange.responseHeaders.add("Access-Control-Allow-Headers", "Authorization, Content-Type, sessionId")
            }
            // Every OPTIONS request gets an empty 200 reply and never reaches the handler,
            // whatever its origin.
            if (exchange.requestMethod == "OPTIONS") {
                exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, -1)
            } else {
                chain.doFilter(exchange)
            }
        }

        override fun description(): String {
            return "Add CORS Headers"
        }
    }

    /**
     * Any method other than POST is answered with 404 and an empty body.
     */
    class PostFilter : com.sun.net.httpserver.Filter() {
        override fun doFilter(exchange: HttpExchange, chain: Chain) {
            if (exchange.requestMethod == "POST") {
                chain.doFilter(exchange)
            } else {
                // The request body is read and closed before the 404 headers are sent.
                consumeInput(exchange)
                exchange.sendResponseHeaders(404, -1)
            }
        }

        override fun description(): String {
            return "Filter POST requests"
        }

        private fun consumeInput(exchange: HttpExchange) {
            val inpStream = exchange.requestBody
            inpStream.readBytes()
            inpStream.close()
        }
    }

    companion object {
        private const val TAG = "CashboxHttpServer"
    }
}
