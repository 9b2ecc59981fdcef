/*
 * Builds the sale from token info and the next cheque number. It first picks the base step: either
 * a card transaction followed by cheque registration, or direct registration. It then appends any
 * ex-payment withdrawal and deposit steps to that chain. A single AtomicReference holds the
 * growing chain, and each appended mapper receives that same reference.
 */
package by.raldatro.corelib.cashbox.sale.usecase

import by.raldatro.corelib.cashbox.card.SaleTransaction
import by.raldatro.corelib.cashbox.pojo.currency.Amount
import by.raldatro.corelib.cashbox.pojo.currency.Currency
import by.raldatro.corelib.cashbox.pojo.sale.PaymentType
import by.raldatro.corelib.cashbox.pojo.sale.Sale
import by.raldatro.corelib.cashbox.pojo.token.TokenInfo
import by.raldatro.corelib.cashbox.sale.query.SaleQuery
import by.raldatro.corelib.cashbox.validateExPaymentsMethods
import io.reactivex.Single
import io.reactivex.functions.Function
import java.math.BigDecimal
import java.util.concurrent.atomic.AtomicReference

internal class BuildUseCaseZipMapper(
        val outer: BuildSaleCallable,
        val query: SaleQuery
) : Function<Pair<TokenInfo, Long>, Single<Sale>> {

  override fun apply(pair: Pair<TokenInfo, Long>): Single<Sale> {

    val tokenInfo = pair.first

    val nextCheckNumber = pair.second

    // Shared with the chained withdrawal/deposit steps
    val chequeExecution = AtomicReference<Single<Sale>?>()

    val cardCash = query.paymentTotals[PaymentType.CARD]

    // The card path is taken only with no preDocId and a positive card amount. For example, CARD
    // 10.00 with a null preDocId runs the terminal first, while CARD 0 or a set preDocId registers
    // directly.
    chequeExecution.set(if (query.preDocId == null && cardCash != null && cardCash > BigDecimal.ZERO) {

      val ct = SaleTransaction(Amount(query.currency, cardCash), nextCheckNumber)

      outer.useCase.cardManager.executeCardTransaction(ct)
              .flatMap(CardSaleMapper(this, tokenInfo, nextCheckNumber, ct))
    } else {
      outer.useCase.registerCheque(
              query = query,
              tokenInfo = tokenInfo,
              chequeNumber = nextCheckNumber
      )
    })

    query.exPaymentTotals?.let {

      // Works on a copy, so the shift's own cashIns list is never passed to
      // validateExPaymentsMethods.
      val cashIns = tokenInfo?.openedShift?.cashIns ?: emptyList()

      val mutableCashIns = cashIns.toMutableList()

      val exWithdrawals: MutableMap<Currency, BigDecimal> = mutableMapOf()

      val exDeposits: MutableMap<Currency, BigDecimal> = mutableMapOf()

      // Both maps start empty, so any entries tested below come from this call.
      validateExPaymentsMethods(
              it,
              query.paymentTotals,
              query.currency,
              mutableCashIns,
              exWithdrawals,
              exDeposits,
              true
      )

      if (exWithdrawals.isNotEmpty()) {

        // Withdrawals are chained after the cheque, and deposits after the withdrawals, so that
        // order is fixed.
        chequeExecution.set(chequeExecution.get()!!.flatMap(RegisterExWithdrawalsMapper(exWithdrawals, this, tokenInfo, chequeExecution)))
      }

      if (exDeposits.isNotEmpty()) {

        chequeExecution.set(chequeExecution.get()!!.flatMap(RegisterExDepositsMapper(exDeposits, this, tokenInfo, chequeExecution)))
      }
    }

    // Returns whichever chain was stored last.
    return chequeExecution.get()!!
  }
}
