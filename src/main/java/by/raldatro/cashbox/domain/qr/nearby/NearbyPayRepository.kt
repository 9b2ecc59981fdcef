/*
 * Contract that takes token information and an amount and returns an Observable stream of
 * NearbyPayEvent values.
 */
package by.raldatro.cashbox.domain.qr.nearby

import by.raldatro.corelib.cashbox.pojo.currency.Amount
import by.raldatro.corelib.cashbox.pojo.token.Information

import io.reactivex.Observable

interface NearbyPayRepository {
    fun createPaymentService(information: Information, amount: Amount): Observable<NearbyPayEvent>
}
