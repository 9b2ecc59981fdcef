package by.raldatro.corelib.cashbox.pojo.token

/**
 * Подтверждённые кабинетом данные кассы и точки продаж, печатаемые в документах
 */
data class CashboxCredentials(
    val operatorCode: String,
    val unp: String,
    val deviceId: String,
    val sellerAddress: String,
    val sellerName: String
)
