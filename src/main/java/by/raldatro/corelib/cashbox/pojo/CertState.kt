package by.raldatro.corelib.cashbox.pojo

/**
 * Codes are spaced by tens. VALID is zero; each other code names one reason a certificate check
 * did not pass.
 */
object CertState {
    // отпечаток и субьект соответствуют, не основной сертификат
    const val VALID = 0
    // не удалось обрыть путь сертификации
    const val FAILED_TO_ABORT = 10
    // нет доверенного корневого центра
    const val NO_TRUSTED_ROOT = 20
    // истек срок действия
    const val EXPIRED = 30
    // сертификат не вступил в действие
    const val NOT_YET_VALID = 40
    // не удалось разобрать
    const val UNABLE_TO_PARSE = 50
    // не подходит под указаное использование ключа
    const val INCORRECT_KEY_USAGE = 60
    // не удалось найти CRL, чтобы проверить, не отозван ли сертификат
    const val CRL_NOT_FOUND = 70
    // нарушения контрольной суммы или CRL просрочен
    const val CRL_INVALID = 80
    // отозван
    const val REVOKED = 90
    // неизвестная ошибка
    const val UNKNOWN_ERROR = 100
}
