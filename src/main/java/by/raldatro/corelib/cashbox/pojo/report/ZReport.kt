package by.raldatro.corelib.cashbox.pojo.report

import java.util.Date

/**
 * Отчет о закрытии смены
 */
class ZReport(
    val id: String,
    /**
     *  Идентификатор смены
     */
    val shiftId: String,

    /**
     * Дата и время создания отчета
     */
    val date: Date,

    val xReport: XReport,
    /**
     * Номер документа
     */
    val documentNumber: Long,

    /**
     * Дополнительная информация. Может быть null
     */
    val extras: String? = null
)
