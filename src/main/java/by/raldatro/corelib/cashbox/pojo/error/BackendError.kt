package by.raldatro.corelib.cashbox.pojo.error

/**
 * Ошибка бэкенда
 * @param errCodeForClient код ошибки для клиента
 * @param errMessForClient сообщение об ошибке для клиента
 * @param errCodeOriginal код ошибки который вернул бэк
 * @param errMessOriginal сообщение об ошибке, которое вернул бэк
 * @param url урл запроса, вернувшего ошибку
 */
data class BackendError(
    val errCodeForClient: Int,
    val errMessForClient: String,
    val errCodeOriginal: String,
    val errMessOriginal: String,
    val url: String
) : RuntimeException() {
    /**
     * Returns the client-facing message. getMessage() stays null because the no-argument
     * RuntimeException constructor is used.
     */
    override fun getLocalizedMessage(): String = errMessForClient
}
