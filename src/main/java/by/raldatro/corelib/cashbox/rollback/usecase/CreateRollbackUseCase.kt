/*
 * Annuls a sale by issuing a rollback document that copies its totals. The sale and the latest
 * sale id are loaded first, and a cancelled sale or one that is not the latest is refused. Token
 * data is then read, and a header is built with the sale's currency and its stored ex-payment
 * totals. The rollback is registered and saved. After that the card payment is reverted when the
 * sale has a card check, the cash operations run, and the rollback is emitted.
 */
package by.raldatro.corelib.cashbox.rollback.usecase

import by.raldatro.corelib.cashbox.card.CardManager
import by.raldatro.corelib.cashbox.card.RevertCardTransaction
import by.raldatro.corelib.cashbox.card.SaleTransaction
import by.raldatro.corelib.cashbox.changebalance.usecase.CreateDepositUseCase
import by.raldatro.corelib.cashbox.changebalance.usecase.CreateWithdrawUseCase
import by.raldatro.corelib.cashbox.changebalance.usecase.exCashOperations
import by.raldatro.corelib.cashbox.cheque.ChequeRepository
import by.raldatro.corelib.cashbox.cheque.createHeader
import by.raldatro.corelib.cashbox.cheque.registerAndSave
import by.raldatro.corelib.cashbox.pojo.currency.Amount
import by.raldatro.corelib.cashbox.pojo.rollback.Rollback
import by.raldatro.corelib.cashbox.pojo.sale.PaymentType
import by.raldatro.corelib.cashbox.pojo.sale.Sale
import by.raldatro.corelib.cashbox.prefs.PrefsRepository
import by.raldatro.corelib.cashbox.rollback.query.RollbackQuery
import by.raldatro.corelib.cashbox.token.TokenRepository
import by.raldatro.corelib.domain.executor.Executors
import by.raldatro.corelib.domain.usecase.SingleUseCase

import com.google.gson.Gson

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.rxkotlin.Singles

import java.math.BigDecimal

import javax.inject.Inject

/**
 * Аннулирование последнего чека продажи
 */
class CreateRollbackUseCase @Inject constructor(
        private val tokenRepository: TokenRepository,
        private val chequeRepository: ChequeRepository,
        private val cardManager: CardManager,
        private val prefsRepository: PrefsRepository,
        private val createDepositUseCase: CreateDepositUseCase,
        private val createWithdrawUseCase: CreateWithdrawUseCase,
        executors: Executors
) : SingleUseCase<Rollback, RollbackQuery>(executors) {

    override fun buildUseCase(params: RollbackQuery?): Single<Rollback> {
        // A null query throws IllegalStateException here, while the Single is being built.
        val query = checkNotNull(params)
        // Both reads run together, because the checks below need the sale and the id of the newest
        // sale.
        return Singles.zip(chequeRepository.getSale(query.chequeId), chequeRepository.getLatestSaleId())
                .flatMap { (sale, latestSaleId) ->
                    if (sale.canceled) throw AlreadyCancelledException()
                    // Only the most recent sale can be annulled. If the newest sale is X and the
                    // query names an older cheque Y, the chain fails with
                    // ChequeForRollbackNotLastException. An exception thrown inside flatMap
                    // becomes the error of the returned Single.
                    if (latestSaleId != query.chequeId) throw ChequeForRollbackNotLastException()
                    // As in the money-back case, the lambda returns a Single, which the trailing
                    // flatMap unwraps.
                    Singles.zip(
                            tokenRepository.getInformation(),
                            tokenRepository.getCredentials(),
                            tokenRepository.getNextCheckNumber(),
                            tokenRepository.getIncomeBalance()
                    ) { info, creds, number, cashIns ->
                        val currency = sale.header.currency
                        // createHeader stored the sale's extras as JSON, and they are parsed back
                        // here as Sale.Extras. The result is null when the stored text parses to
                        // null.
                        val exPaymentTotals = Gson().fromJson(sale.header.extras, Sale.Extras::class.java)?.exPaymentTotals
                        // Payment types with a zero amount are dropped. A sale with cash 10, card
                        // 0 and other 0 gives only CASH to 10, so exCashOperations sees only the
                        // types that were actually paid.
                        val payments = mapOf(
                                PaymentType.CASH to sale.totals.cashSum,
                                PaymentType.CARD to sale.totals.cashlessSum,
                                PaymentType.OTHER to sale.totals.otherSum
                        ).filterValues { it > BigDecimal.ZERO }
                        val exCash = exCashOperations(exPaymentTotals, payments, currency, cashIns,
                                query.cashierId, createDepositUseCase, createWithdrawUseCase)
                        // The rollback takes its currency from the sale, not from the query.
                        val header = prefsRepository.createHeader(info, number, currency, query.cashierId,
                                Rollback.Extras(creds.sellerAddress, creds.sellerName, exPaymentTotals))
                        // The four sums are copied from the sale unchanged, so the rollback
                        // matches the sale's amounts exactly.
                        val totals = sale.totals.run { Rollback.Totals(sum, cashlessSum, cashSum, otherSum) }
                        // The sale's number becomes the rollback's parent number, and its
                        // cardCheck is carried over. The id callback keeps cardCheck when it
                        // rebuilds the rollback, because revertCard checks that field. The card is
                        // reverted before exCash runs, so a failed reversal skips exCash while the
                        // rollback stays saved.
                        tokenRepository.registerAndSave(Rollback(header, totals, sale.header.number, sale.cardCheck),
                                { id, rollback -> Rollback(id, rollback, rollback.cardCheck) }, chequeRepository::insertRollback)
                                .flatMap { rollback ->
                                    revertCard(rollback).andThen(exCash).andThen(Single.just(rollback))
                                }
                    }.flatMap { it }
                }
    }

    // возврат оплаты картой по аннулированному чеку
    private fun revertCard(rollback: Rollback): Completable =
            if (rollback.cardCheck == null) {
                // A sale without a card check needs no card transaction.
                Completable.complete()
            } else {
                // The reversal amount is the cashless sum in the sale's currency, linked to the
                // original sale through parentNumber.
                cardManager.executeServiceTransaction(RevertCardTransaction(SaleTransaction(
                        Amount(rollback.header.currency, rollback.totals.cashlessSum), rollback.parentNumber)))
            }

    /**
     * Raised when the sale is already marked as canceled.
     */
    class AlreadyCancelledException : RuntimeException()

    /**
     * Raised when the requested cheque is not the latest sale.
     */
    class ChequeForRollbackNotLastException : RuntimeException()
}
