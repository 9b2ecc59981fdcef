package by.raldatro.cashbox.service.impl.repository

/**
 * Time defaults to when the event object is created, so a later-logged event keeps its creation
 * time. Subclasses that share a code differ only in param.
 */
sealed class LogEvent(val code: Int, val param: String? = null, val time: Long = System.currentTimeMillis()) {
    // 1010 - включение кассового аппарата
    class TurnOn : LogEvent(1010)
    /**
     * These share code 1010 with TurnOn. Param "1" or "2" tells a successful PIN entry from a
     * failed one.
     */
    class PinCodeSuccess : LogEvent(1010, "1")
    class PinCodeFail : LogEvent(1010, "2")

    // 1011 выключение кассового аппарата
    class TurnOff : LogEvent(1011)
    class TokenDisconnected : LogEvent(1011, "1")

    // 1014 несовпадение учетных данных должностного лица
    class IdentifiersMismatch : LogEvent(1014)

    // 1007 несоответствие кода оператора кассы
    class OperatorCodeMismatch : LogEvent(1007)

    // 26 открытие смены
    class ShiftOpened : LogEvent(26)
    // 27 закрытие смены
    class ShiftClosed : LogEvent(27)

    // 3 возникновение ошибок обмена данными между компонентами кассового аппарата и фискального запоминающего устройства
    class TokenMalfunction : LogEvent(3, "100")
    class NotEnoughMemory : LogEvent(3, "101")
    class ZReportError : LogEvent(3, "102")
    class TokenExpired : LogEvent(3, "103")
    class NeedSendCheques : LogEvent(3, "104")
    class ShiftExpired : LogEvent(3, "105")

    // 10 потеря связи
    class ConnectionLost(time: Long) : LogEvent(10, time = time)

    // 11 восстановление связи
    class ConnectionRestored : LogEvent(11)

    // 1005 срок действия токена
    class TokenExpirationTime(time: Long) : LogEvent(1005, time = time)
}
