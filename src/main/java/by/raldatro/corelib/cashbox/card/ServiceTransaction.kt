package by.raldatro.corelib.cashbox.card

/**
 * Sealed, so a `when` over service transactions must handle every object and class in this file.
 */
sealed class ServiceTransaction

object OpenShift : ServiceTransaction()

object CloseShift : ServiceTransaction()

object OpenSettings : ServiceTransaction()

object Release : ServiceTransaction()

// подтверждение оплаты картой после регистрации продажи
class CompleteCardTransaction(val ct: SaleTransaction) : ServiceTransaction()

// отмена оплаты картой, если продажа не зарегистрирована
class RevertCardTransaction(val ct: SaleTransaction) : ServiceTransaction()
