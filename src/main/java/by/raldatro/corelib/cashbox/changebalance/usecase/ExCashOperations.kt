/*
 * Builds one Completable that registers, through the withdraw and deposit use cases, the
 * per-currency amounts left in two maps by validateExPaymentsMethods.
 */
package by.raldatro.corelib.cashbox.changebalance.usecase

import by.raldatro.corelib.cashbox.changebalance.query.DepositQuery
import by.raldatro.corelib.cashbox.changebalance.query.WithdrawQuery
import by.raldatro.corelib.cashbox.pojo.currency.Amount
import by.raldatro.corelib.cashbox.pojo.currency.Currency
import by.raldatro.corelib.cashbox.pojo.sale.PaymentType
import by.raldatro.corelib.cashbox.pojo.sale.SumWithOverage
import by.raldatro.corelib.cashbox.validateExPaymentsMethods

import io.reactivex.Completable
import io.reactivex.Observable

import java.math.BigDecimal

/**
 * Проверяет выплату наличными в других валютах (возврат, аннулирование) сразу при вызове
 * и возвращает соответствующие изъятия и внесения
 */
internal fun exCashOperations(
        exPaymentTotals: Map<PaymentType, Map<Currency, SumWithOverage>>?,
        paymentTotals: Map<PaymentType, BigDecimal>,
        currency: Currency,
        cashIns: List<Amount>,
        cashierId: String?,
        createDepositUseCase: CreateDepositUseCase,
        createWithdrawUseCase: CreateWithdrawUseCase
): Completable {
    // Both maps start empty and go to the validator. With null exPaymentTotals they stay empty,
    // and the result completes without registering any cheque.
    val exWithdrawals = mutableMapOf<Currency, BigDecimal>()
    val exDeposits = mutableMapOf<Currency, BigDecimal>()
    if (exPaymentTotals != null) {
        // cashIns is copied into a new mutable list, so the caller's own list is not the one
        // handed to the validator.
        validateExPaymentsMethods(exPaymentTotals, paymentTotals, currency, cashIns.toMutableList(),
                exWithdrawals, exDeposits, false)
    }
    // concatMapCompletable runs one operation at a time: every withdrawal in map insertion order,
    // then every deposit. The first failure stops the rest, and ignoreElement reduces each use
    // case result to completion.
    return Observable.fromIterable(exWithdrawals.entries)
            .concatMapCompletable {
                createWithdrawUseCase.execute(WithdrawQuery(Amount(it.key, it.value), cashierId = cashierId), false)
                        .ignoreElement()
            }
            .andThen(Observable.fromIterable(exDeposits.entries)
                    .concatMapCompletable {
                        createDepositUseCase.execute(DepositQuery(Amount(it.key, it.value), cashierId), false)
                                .ignoreElement()
                    })
}
