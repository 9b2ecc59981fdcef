/*
 * Builds a sale from a SaleQuery and stores it as a cheque. registerCheque builds the sale with
 * createSale and passes it through RegisterSaleChequeMapper. It then inserts the sale, notifies
 * the token repository and requests document sync before emitting it. createSale reads the opened
 * shift from preferences, checks each item sum, and derives subtotals and totals. The dependencies
 * are internal so other classes in this module can reach them.
 */
package by.raldatro.corelib.cashbox.sale.usecase

import by.raldatro.corelib.cashbox.card.CardManager
import by.raldatro.corelib.cashbox.changebalance.usecase.CreateDepositUseCase
import by.raldatro.corelib.cashbox.changebalance.usecase.CreateWithdrawUseCase
import by.raldatro.corelib.cashbox.cheque.ChequeRepository
import by.raldatro.corelib.cashbox.halfUp
import by.raldatro.corelib.cashbox.pojo.cardcheck.CardCheck
import by.raldatro.corelib.cashbox.pojo.cheque.Cheque
import by.raldatro.corelib.cashbox.pojo.sale.PaymentType
import by.raldatro.corelib.cashbox.pojo.sale.Sale
import by.raldatro.corelib.cashbox.pojo.token.TokenInfo
import by.raldatro.corelib.cashbox.pojo.token.TokenRegistrationInfo
import by.raldatro.corelib.cashbox.prefs.PrefsRepository
import by.raldatro.corelib.cashbox.sale.query.SaleQuery
import by.raldatro.corelib.cashbox.token.TokenRepository
import by.raldatro.corelib.cashbox.token.usecase.ValidateTimeUseCase
import by.raldatro.corelib.domain.executor.Executors
import by.raldatro.corelib.domain.usecase.SingleUseCase

import com.google.gson.Gson

import io.reactivex.Single

import java.math.BigDecimal
import java.util.Date

import javax.inject.Inject

class SaleUseCase @Inject constructor(
    internal val validateTimeUseCase: ValidateTimeUseCase,
    internal val createDepositUseCase: CreateDepositUseCase,
    internal val createWithdrawUseCase: CreateWithdrawUseCase,
    internal val prefsRepository: PrefsRepository,
    internal val tokenRepository: TokenRepository,
    private val chequeRepository: ChequeRepository,
    internal val cardManager: CardManager,
    executors: Executors
) : SingleUseCase<Sale, SaleQuery>(executors) {

    /**
     * Single.defer invokes BuildSaleCallable anew for every subscription, so the query is read and
     * the sale is built per subscriber rather than when the Single is created.
     */
    override fun buildUseCase(params: SaleQuery?): Single<Sale> {
        return Single.defer(BuildSaleCallable(this, params))
    }

    class ValueIsTooLowException : RuntimeException()
    /**
     * createSale throws this when an item's quantity times amount, after halfUp, differs from its
     * stated sum; fromCallable turns the throw into an onError of the Single.
     */
    class InvalidInputParamsException(message: String) : RuntimeException(message)

    internal fun registerCheque(
        query: SaleQuery,
        tokenInfo: TokenInfo,
        chequeNumber: Long,
        cardCheck: CardCheck? = null
    ): Single<Sale> {
        /**
         * Steps run in strict sequence. Token notification and sync requests happen only after the
         * insert completes, and any failing step fails the whole Single without running the later
         * steps.
         */
        return createSale(chequeNumber, tokenInfo, query)
            .flatMap(RegisterSaleChequeMapper(this, cardCheck))
            .flatMap { sale ->
                chequeRepository.insertSale(sale)
                    .andThen(tokenRepository.notifyTokenUpdated())
                    .andThen(tokenRepository.requestSyncDocuments())
                    .andThen(Single.just(sale))
            }
    }

    internal fun createSale(
        nextChequeNumber: Long,
        tokenInfo: TokenInfo,
        query: SaleQuery
    ): Single<Sale> {
        // All reads, including the shift params and the current time for the header date, happen
        // at subscription, and any exception becomes an error of the Single.
        return Single.fromCallable {
            val openedShiftParams = prefsRepository.getOpenedShiftParams()
            val extras = Sale.Extras(
                sellerAddress = tokenInfo.credentials.sellerAddress,
                sellerName = tokenInfo.credentials.sellerName,
                exPaymentTotals = query.exPaymentTotals,
                preDocId = query.preDocId
            )
            val shiftId = openedShiftParams.shiftId
            // A cashier id in the query takes precedence; only when it is null is the opened
            // shift's cashier name used.
            val cashierId = query.cashierId ?: openedShiftParams.cashier.name
            val header = Cheque.Header(
                shiftId = shiftId,
                cashierId = cashierId,
                tokenInfo = TokenRegistrationInfo(information = tokenInfo.information),
                number = nextChequeNumber,
                date = Date(),
                currency = query.currency,
                extras = Gson().toJson(extras)
            )

            var subTotal = BigDecimal.ZERO
            var discount = BigDecimal.ZERO
            query.saleItems.forEach { saleItem ->
                val itemSum = saleItem.info.quantity * saleItem.info.amount
                // compareTo ignores scale, so for quantity 2 and amount 5.00 the product 10.00
                // matches a stated sum of 10 or 10.00; equals would reject the first.
                if (itemSum.halfUp().compareTo(saleItem.sum) != 0) throw InvalidInputParamsException("item.info.quantity * item.info.amount != item.sum")
                subTotal = subTotal.add(saleItem.sum)
                discount = discount.add(saleItem.discount)
            }

            // Item discounts are removed from subTotals.sum, but the discount fields and the grand
            // total also include the query-level discount. For example, items summing 100 with
            // item discounts 5 and a query discount of 10 give a subtotal sum of 95, a discount of
            // 15 and a total of 85.
            val totalDiscount = query.discount.add(discount)
            val subTotals = Sale.SubTotals(sum = subTotal - discount, discount = totalDiscount)
            val total = subTotal - totalDiscount

            // Missing payment types count as zero; the amounts are copied as given and are not
            // checked against the total here.
            val cash = query.paymentTotals[PaymentType.CASH] ?: BigDecimal.ZERO
            val card = query.paymentTotals[PaymentType.CARD] ?: BigDecimal.ZERO
            val other = query.paymentTotals[PaymentType.OTHER] ?: BigDecimal.ZERO

            val totals = Sale.Totals(
                sum = total,
                cashlessSum = card,
                cashSum = cash,
                otherSum = other,
                overage = query.overage
            )
            // Items and corrections come from the query unchanged; only the subtotals and totals
            // are derived here.
            Sale(
                header = header,
                items = query.saleItems,
                subTotals = subTotals,
                totals = totals,
                corrections = query.corrections
            )
        }
    }
}
