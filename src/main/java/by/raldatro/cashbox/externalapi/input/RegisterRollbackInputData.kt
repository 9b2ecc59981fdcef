package by.raldatro.cashbox.externalapi.input

import by.raldatro.corelib.cashbox.pojo.printer.PrintLine

/**
 * [chequeId] - ИД операции, которую отменяем
 * [cashierId] - ИД кассира для операции
 */
data class RegisterRollbackInputData(
		val chequeId: String,
		val cashierId: String? = null,
		val printInfo: List<PrintLine>? = null,
		val header: List<PrintLine>? = null,
		val footer: List<PrintLine>? = null
)
