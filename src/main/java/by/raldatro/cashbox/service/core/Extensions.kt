/*
 * Routes HTTP request paths to cashbox and service commands, writes JSON responses, and picks a
 * token's fiscal endpoint. A handler can test isServiceCommand, then call parseServiceCommand or
 * parseCommand. Each parser throws IllegalArgumentException for a path missing from its map. The
 * two maps share no path, so a path names at most one command.
 */
package by.raldatro.cashbox.service.core

import by.raldatro.cashbox.externalapi.query.CommandQuery.Command
import by.raldatro.cashbox.service.BuildConfig
import by.raldatro.cashbox.service.api.ServiceCommandQuery.ServiceCommand
import by.raldatro.cashbox.service.common.ServiceRepository
import by.raldatro.cashbox.service.common.token.TokenDevice
import by.raldatro.cashbox.service.impl.repository.LogEvent
import by.raldatro.corelib.cashbox.pojo.token.TokenInfo
import com.sun.net.httpserver.HttpExchange
import java.net.URI

// URI paths of the HTTP API (web.handler.CommandUri)
private val commands = mapOf(
    "/openShift" to Command.OPEN_SHIFT,
    "/closeShift" to Command.CLOSE_SHIFT,
    "/registerSale" to Command.REGISTER_SALE,
    "/registerDeposit" to Command.REGISTER_DEPOSIT,
    "/registerWithdraw" to Command.REGISTER_WITHDRAW,
    "/registerMoneyback" to Command.REGISTER_MONEYBACK,
    "/registerRollback" to Command.REGISTER_ROLLBACK,
    "/registerCancel" to Command.REGISTER_CANCEL,
    "/xReport" to Command.X_REPORT,
    "/printCopy" to Command.PRINT_COPY
)

/**
 * Lookups use URI.path, which excludes the query string, so "/syncDocs?force=1" still matches.
 * Matching is exact and case-sensitive, so neither "/syncdocs" nor "/syncDocs/" matches.
 */
private val serviceCommands = mapOf(
    "/syncDocs" to ServiceCommand.SYNC_DOCS,
    "/syncEvents" to ServiceCommand.SYNC_EVENTS,
    "/syncStatus" to ServiceCommand.SYNC_STATUS,
    "/tokenInfo" to ServiceCommand.TOKEN_INFO,
    "/shiftInfo" to ServiceCommand.SHIFT_INFO,
    "/cashboxInfo" to ServiceCommand.CASHBOX_INFO,
    "/changePin" to ServiceCommand.CHANGE_PIN,
    "/getImage" to ServiceCommand.GET_CHEQUE_IMAGE,
    "/getCheques" to ServiceCommand.GET_CHEQUES,
    "/auth" to ServiceCommand.AUTHENTICATE,
    "/getSettings" to ServiceCommand.GET_SETTINGS,
    "/setSettings" to ServiceCommand.SET_SETTINGS,
    "/nextChequeNumber" to ServiceCommand.NEXT_CHEQUE_NUMBER,
    "/sendToEmail" to ServiceCommand.SEND_TO_EMAIL,
    "/sendXReport" to ServiceCommand.SEND_X_REPORT,
    "/getGoods" to ServiceCommand.GET_GOODS,
    "/searchGoods" to ServiceCommand.SEARCH_GOODS,
    "/goodsReport" to ServiceCommand.GOODS_REPORT,
    "/setCashier" to ServiceCommand.SET_CASHIER,
    "/changePassword" to ServiceCommand.CHANGE_PASSWORD
)

fun isServiceCommand(uri: URI): Boolean = uri.path in serviceCommands

fun parseCommand(uri: URI): Command =
    commands[uri.path] ?: throw IllegalArgumentException("Unknown command ${uri.path}")

fun parseServiceCommand(uri: URI): ServiceCommand =
    serviceCommands[uri.path] ?: throw IllegalArgumentException("Unknown service command ${uri.path}")

fun HttpExchange.writeResponse(code: Int, response: String) {
    // Encoding comes first because the length sent must count bytes: "é" is one character but two
    // UTF-8 bytes.
    val bytes = response.toByteArray(Charsets.UTF_8)
    responseHeaders.set("Content-Type", "application/json; charset=UTF-8")
    // HttpExchange treats -1 as no body and 0 as a chunked body of any length, so an empty
    // response sends -1.
    sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
    // Closing the body stream ends the exchange, and use closes it even when the write throws.
    responseBody.use { it.write(bytes) }
}

// fiscal server of the token's operator
fun TokenInfo.getEndpointUrl(): String = when (information.operatorCode) {
    // Any operator code not named in these branches falls to the production endpoint.
    OpCode.RALDATRO -> BuildConfig.ENDPOINT_RALDATRO
    OpCode.WEBKASSA -> BuildConfig.ENDPOINT_WEBKASSA
    OpCode.CASHBOX -> BuildConfig.ENDPOINT_CASHBOX
    else -> BuildConfig.ENDPOINT_PROD
}

/**
 * Stores the events in the database for the token; they are sent with submitEvents
 */
fun ServiceRepository.logEvent(token: TokenDevice, vararg events: LogEvent) {
    // Runs even when no events are passed, so the token is still queried.
    val serialNumber = token.getDeviceInfo().serialNumber
    val deviceId = token.getRegistrationInfo().deviceId
    // blockingAwait stores the events one by one, in argument order, on the calling thread. A
    // failed insert rethrows and skips the remaining events.
    events.forEach { logEvent(serialNumber, deviceId, it.time, it.code, it.param, "").blockingAwait() }
}
