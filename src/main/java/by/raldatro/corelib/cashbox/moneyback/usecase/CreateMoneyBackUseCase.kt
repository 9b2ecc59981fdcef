/*
 * Builds a money-back document from per-payment-type totals in the query. Sums below 0.01 are
 * rejected. Otherwise token information, credentials, the next cheque number and the income
 * balance are read together, and a header is built. The document is registered and saved through
 * registerAndSave. Only after that do the extra deposit or withdraw operations from
 * exCashOperations run.
 */
package by.raldatro.corelib.cashbox.moneyback.usecase

import by.raldatro.corelib.cashbox.card.CardManager
import by.raldatro.corelib.cashbox.changebalance.usecase.CreateDepositUseCase
import by.raldatro.corelib.cashbox.changebalance.usecase.CreateWithdrawUseCase
import by.raldatro.corelib.cashbox.changebalance.usecase.exCashOperations
import by.raldatro.corelib.cashbox.cheque.ChequeRepository
import by.raldatro.corelib.cashbox.cheque.createHeader
import by.raldatro.corelib.cashbox.cheque.registerAndSave
import by.raldatro.corelib.cashbox.moneyback.query.MoneyBackQuery
import by.raldatro.corelib.cashbox.pojo.moneyback.MoneyBack
import by.raldatro.corelib.cashbox.pojo.sale.PaymentType
import by.raldatro.corelib.cashbox.prefs.PrefsRepository
import by.raldatro.corelib.cashbox.token.TokenRepository
import by.raldatro.corelib.domain.executor.Executors
import by.raldatro.corelib.domain.usecase.SingleUseCase

import io.reactivex.Single
import io.reactivex.rxkotlin.Singles

import java.math.BigDecimal

import javax.inject.Inject

/**
 * Возврат денежных средств за одну позицию
 */
class CreateMoneyBackUseCase @Inject constructor(
        private val tokenRepository: TokenRepository,
        private val chequeRepository: ChequeRepository,
        cardManager: CardManager,
        private val prefsRepository: PrefsRepository,
        private val createDepositUseCase: CreateDepositUseCase,
        private val createWithdrawUseCase: CreateWithdrawUseCase,
        executors: Executors
) : SingleUseCase<MoneyBack, MoneyBackQuery>(executors) {

    override fun buildUseCase(params: MoneyBackQuery?): Single<MoneyBack> {
        // A null query throws IllegalStateException here, while the Single is being built.
        val query = checkNotNull(params)
        // A payment type missing from the map counts as zero. A query with only a card payment
        // gets cash 0.
        val cash = query.paymentTotals[PaymentType.CASH] ?: BigDecimal.ZERO
        val card = query.paymentTotals[PaymentType.CARD] ?: BigDecimal.ZERO
        // Example: cash 5.00 and card 3.00 give sum 8.00, cashlessSum 3.00 and cashSum 5.00.
        val totals = MoneyBack.Totals(sum = cash + card, cashlessSum = card, cashSum = cash)
        // Totals of 0.00 or 0.005 fall below one cent and end in MoneybackIsTooLowException before
        // any token call.
        if (totals.sum < BigDecimal("0.01")) {
            return Single.error(MoneybackIsTooLowException())
        }
        // zip waits for all four reads, and any failure fails the whole result. The lambda returns
        // a Single, which the trailing flatMap unwraps.
        return Singles.zip(
                tokenRepository.getInformation(),
                tokenRepository.getCredentials(),
                tokenRepository.getNextCheckNumber(),
                tokenRepository.getIncomeBalance()
        ) { info, creds, number, cashIns ->
            val exCash = exCashOperations(query.exPaymentTotals, query.paymentTotals, query.currency, cashIns,
                    query.cashierId, createDepositUseCase, createWithdrawUseCase)
            // The extras hold the seller address and name from the credentials plus the query's
            // exPaymentTotals. createHeader stores them as JSON.
            val header = prefsRepository.createHeader(info, number, query.currency, query.cashierId,
                    MoneyBack.Extras(creds.sellerAddress, creds.sellerName, query.exPaymentTotals))
            // exCash is chained only after the money-back has been registered and saved. If exCash
            // fails, the result fails, but the saved document stays.
            tokenRepository.registerAndSave(MoneyBack(header, totals, query.itemInfo),
                    { id, moneyBack -> MoneyBack(id, moneyBack) }, chequeRepository::insertMoneyBack)
                    .flatMap { moneyBack -> exCash.andThen(Single.just(moneyBack)) }
        }.flatMap { it }
    }

    /**
     * Raised when the requested money-back total is under 0.01.
     */
    class MoneybackIsTooLowException : RuntimeException()
}
