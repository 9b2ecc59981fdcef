/*
 * Serves HTTP requests that carry cash register commands. The request URI selects either the
 * service-command path or the regular-command path, the request body is read as UTF-8 text, and
 * the matching use case returns an Rx Single. On success the result is serialized with Gson and
 * written with status 200. On failure an error object holding a numeric code and a user-facing
 * message is written with status 400, and getCode and getMessage derive those two fields from the
 * thrown exception.
 */
package by.raldatro.cashbox.service.web.handler

import by.peltelin.softwarecashdesk.fiscaltoken.TokenException
import by.raldatro.cashbox.domain.shift.usecase.OpenShiftUseCase
import by.raldatro.cashbox.domain.user.usecase.ChangePasswordUseCase
import by.raldatro.cashbox.externalapi.query.CommandQuery
import by.raldatro.cashbox.externalapi.usecase.CommandUseCase
import by.raldatro.cashbox.service.api.ServiceCommandQuery
import by.raldatro.cashbox.service.api.ServiceCommandUseCase
import by.raldatro.cashbox.service.core.isServiceCommand
import by.raldatro.cashbox.service.core.parseCommand
import by.raldatro.cashbox.service.core.parseServiceCommand
import by.raldatro.cashbox.service.core.writeResponse
import by.raldatro.cashbox.service.core.WrongPukCodeException
import by.raldatro.corelib.cashbox.format
import by.raldatro.corelib.cashbox.moneyback.usecase.CreateMoneyBackUseCase
import by.raldatro.corelib.cashbox.pojo.CashboxInfo
import by.raldatro.corelib.cashbox.pojo.error.BackendError
import by.raldatro.corelib.cashbox.rollback.usecase.CreateRollbackUseCase
import by.raldatro.corelib.cashbox.sale.usecase.SaleUseCase
import by.raldatro.corelib.cashbox.token.exception.QuantityIsZeroException
import by.raldatro.corelib.cashbox.token.exception.TokenNotFoundException
import by.raldatro.corelib.cashbox.token.usecase.CurrentDateInvalidException
import by.raldatro.corelib.domain.utils.Logger

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler

import io.reactivex.Single

import java.net.NoRouteToHostException
import java.net.UnknownHostException
import java.util.NoSuchElementException

import javax.inject.Inject

import org.json.JSONObject

class CommandHandler @Inject constructor(
        private val commandUseCase: CommandUseCase,
        private val serviceCommandUseCase: ServiceCommandUseCase,
        private val logger: Logger): HttpHandler
{
    override fun handle(exchange: HttpExchange)
    {
        // Declared without a value because each branch below assigns it exactly once, which
        // Kotlin's definite-assignment rule for val requires before the subscribe call.
        val single: Single<out Any>
        exchange.requestURI.let {
            // Only the URI decides the route. Service commands are parsed with parseServiceCommand
            // and sent to serviceCommandUseCase, and every other URI goes through parseCommand to
            // commandUseCase.
            if (isServiceCommand(it))
            {
                val command = parseServiceCommand(it)
                // The whole body is read before the use case runs. A request with no body yields
                // an empty string rather than null.
                val inputJson = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
                logger.info(TAG, "${exchange.requestURI} -> $command")
                val query = ServiceCommandQuery(command, inputJson)
                // Both branches pass false as the second argument, so the two paths differ only in
                // the parser, the query type and the use case.
                single = serviceCommandUseCase.execute(query, false)
            }
            else
            {
                val command = parseCommand(it)
                val inputJson = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
                logger.info(TAG, "${exchange.requestURI} -> $command")
                val query = CommandQuery(command, inputJson)
                single = commandUseCase.execute(query, false)
            }

        }

        // No scheduler is set here, so the thread that writes the response depends on the Single
        // the use case returns. Exactly one of the two callbacks writes the response.
        single.subscribe(
            { any ->
                val responseJson = Gson().toJson(any)
                logger.info(TAG, "response -> $responseJson")
                exchange.writeResponse(200, responseJson)
            },
            { throwable ->
                logger.error(TAG, throwable.localizedMessage, throwable)
                // Builds a body of the form {"error":{"code":...,"message":...}}. The raw
                // throwable is logged first, so the full stack trace stays available even when the
                // client only sees a translated message.
                val responseJson = JSONObject().apply {
                    put("error",
                            JSONObject().apply {
                                put("code", getCode(throwable))
                                put("message", getMessage(throwable))
                            }
                    )
                }
                exchange.writeResponse(400, responseJson.toString())
            }
        )
    }

    // Backend error codes are reported negated
    private fun getCode(throwable: Throwable) = when (throwable)
    {
        is TokenException -> throwable.errorCode
        is BackendError -> -throwable.errCodeForClient
        else -> 0
    }

    // Maps known exception types to fixed user-facing texts, some of them built from the
    // exception's own fields. An unlisted type falls back to its localizedMessage, or to
    // toString() when that is null.
    private fun getMessage(throwable: Throwable) = when (throwable)
    {
        is CashboxInfo.WrongStateException ->
        {
            // Three fields are joined by newlines. For example, stateName "A", blockKindName "B"
            // and comment "C" give "A\nB\nC".
            throwable.stateName + '\n' + throwable.blockKindName + '\n' + throwable.comment
        }
        is OpenShiftUseCase.CertInvalidException ->
        {
            // Only certState values 30, 40 and 90 get their own text. Any other value, such as 50,
            // gets the generic text in the else branch.
            when (throwable.certState)
            {
                30 -> "Срок действия сертификата истек. Обратитесь в службу поддержки"
                40 -> "Срок действия сертификата не наступил. Обратитесь в службу поддержки"
                90 -> "Сертификат отозван. Обратитесь в службу поддержки"
                else -> "Сертификат недействителен"
            }
        }
        is CurrentDateInvalidException ->
        {
            "Время на устройстве ${throwable.currentDate.format()} " +
                    "значительно отличается от времени на сервере ${throwable.serverDate.format()}. " +
                    "Синхронизируйте время и повторите операцию"
        }
        is CommandUseCase.ChequeNotFoundException -> "Документ не найден"
        is ChangePasswordUseCase.WrongOldPasswordException -> "Введен неправильный старый пароль"
        is SaleUseCase.ValueIsTooLowException -> "Сумма должна быть больше или равна 0.01"
        is NoSuchElementException -> "Недостаточно наличных средств в кассе"
        is CreateRollbackUseCase.AlreadyCancelledException -> "Нельзя аннулировать чек дважды"
        is CreateRollbackUseCase.ChequeForRollbackNotLastException ->
            "Аннулировать можно только последний чек"
        is CashboxInfo.BlockedException ->
            throwable.blockKindName + '\n' + throwable.comment
        is CommandUseCase.TokenExpiredException ->
            "Срок действия ТСОК истек. Доступно только закрытие смены с полным изъятием" +
                    " наличных из кассы."
        is TokenNotFoundException -> "Для работы необходимо подключить СКО. " +
                "(если СКО подключено, то переподключите его)"
        is CreateMoneyBackUseCase.MoneybackIsTooLowException ->
            "Слишком маленькая сумма для возврата"
        is QuantityIsZeroException -> "Количество не может равняться нулю"
        is WrongPukCodeException -> "Неверный PUK. Попробуйте еще раз"

        is UnknownHostException,
        is NoRouteToHostException -> "Отсутствует соединение с Internet"

        else -> throwable.localizedMessage ?: throwable.toString()
    }

    companion object
    {
        // Tag passed to every logger call in this handler, so its log lines can be filtered
        // together.
        private const val TAG: String = "CommandHandler"
    }
}
