/*
 * Binds a MerchUser record to its CashboxCredentials in one immutable value.
 */
package by.raldatro.cashbox.domain.pojo

import by.raldatro.corelib.cashbox.pojo.token.CashboxCredentials

data class User(val merchUser: MerchUser, val credentials: CashboxCredentials)
