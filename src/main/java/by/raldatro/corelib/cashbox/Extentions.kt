/*
 * Rounds and locale-formats BigDecimal and Date values, shifts dates, sums money, writes a string
 * to a system file and validates cash payments in several currencies. validateExPaymentsMethods
 * fills the caller's exWithdrawals, exDeposits and cashIns in place. It merges each deposit into
 * cashIns through addCashIn, then throws ExPaymentMethodException when a withdrawal exceeds the
 * cash held in that currency. Changes made before a throw stay in the caller's collections.
 */
package by.raldatro.corelib.cashbox

import by.raldatro.corelib.cashbox.pojo.currency.Amount
import by.raldatro.corelib.cashbox.pojo.currency.Currency
import by.raldatro.corelib.cashbox.pojo.sale.PaymentType
import by.raldatro.corelib.cashbox.pojo.sale.Sale
import by.raldatro.corelib.cashbox.pojo.sale.SumWithOverage
import java.io.BufferedWriter
import java.io.FileWriter
import java.io.IOException
import java.math.BigDecimal
import java.math.BigDecimal.ZERO
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * HALF_UP rounds a trailing 5 away from zero, so 2.345 gives 2.35 and -2.345 gives -2.35.
 */
fun BigDecimal.halfUp(precision: Int = 2): BigDecimal = setScale(precision, RoundingMode.HALF_UP)

fun Any.getDecimalFormatter(
    maxDigits: Int = 2,
    minDigits: Int = 2,
    groupEnabled: Boolean = true
): DecimalFormat {
    // The cast throws ClassCastException if the default locale's number format is not a
    // DecimalFormat.
    val format = DecimalFormat.getNumberInstance(Locale.getDefault()) as DecimalFormat
    format.isGroupingUsed = groupEnabled
    format.maximumFractionDigits = maxDigits
    // If minDigits exceeds maxDigits, setting the minimum also raises the maximum to match.
    format.minimumFractionDigits = minDigits
    return format
}

fun BigDecimal.format(
    maxDigits: Int = 2,
    minDigits: Int = 2,
    groupEnabled: Boolean = true
): String {
    // A new formatter is built on each call, so separators follow the current default locale;
    // 1234.5 gives "1,234.50" under a US locale.
    return getDecimalFormatter(
        maxDigits,
        minDigits,
        groupEnabled
    ).format(this)
}

/**
 * Uses a two-digit year and a 24-hour clock, with a new formatter on each call.
 */
fun Date.format(): String = SimpleDateFormat("dd.MM.yy HH:mm", Locale.getDefault())
    .format(this)

/**
 * calendarType is a Calendar field constant and a negative value moves back; the receiver is left
 * unchanged.
 */
fun Date.add(value: Int, calendarType: Int): Date {
    val cal = Calendar.getInstance()
    cal.time = this
    cal.add(calendarType, value)
    return cal.time
}

/**
 * True only when the current time is strictly later than the receiver plus 24 hours.
 */
fun Date.olderThan24h() = Date().after(add(24, Calendar.HOUR))

/**
 * An empty list gives ZERO.
 */
fun List<Sale.Item>.totalSum(): BigDecimal {
    var sum = ZERO
    forEach { sum += it.sum }
    return sum
}

/**
 * Inline, so the selector may return from the enclosing function; an empty iterable gives ZERO.
 */
inline fun <T> Iterable<T>.sumByBigDecimal(selector: (T) -> BigDecimal): BigDecimal {
    var sum: BigDecimal = ZERO
    for (element in this) {
        sum += selector(element)
    }
    return sum
}

// Writes the given value to the Sunmi tax control sysfs node
fun switchSunmiHub(value: String) {
    var fileWriter: FileWriter? = null
    var bufferedWriter: BufferedWriter? = null
    try {
        // false opens the file for overwriting, not appending.
        fileWriter = FileWriter("/sys/devices/platform/battery/tax_control", false)
        bufferedWriter = BufferedWriter(fileWriter)
        bufferedWriter.write(value)
        bufferedWriter.flush()
    } catch (e: IOException) {
        // Failures are only printed, and the caller gets no signal.
        e.printStackTrace()
    } finally {
        try {
            bufferedWriter?.close()
            fileWriter?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}

// Splits cash payments in other currencies into deposits and withdrawals and
// checks that every withdrawal is covered by the cash available in the box
fun validateExPaymentsMethods(
        exPaymentMethods: Map<PaymentType, Map<Currency, SumWithOverage>>,
        paymentMethods: Map<PaymentType, BigDecimal>,
        mainCurrency: Currency,
    cashIns: MutableList<Amount>,
        exWithdrawals: MutableMap<Currency, BigDecimal>,
        exDeposits: MutableMap<Currency, BigDecimal>,
        isSale: Boolean
) {
    // Without main-currency cash, the function returns before touching any collection.
    val mainCurrCash: BigDecimal = paymentMethods[PaymentType.CASH] ?: return
    val exCashValues =
        exPaymentMethods[PaymentType.CASH] ?: throw ExPaymentMethodException("Not found cash value in exPaymentMethods")
    // When other currencies are listed but the main one is not, a sale records all main-currency
    // cash as a withdrawal and a refund records it as a deposit.
    if (!exCashValues.containsKey(mainCurrency)) {
        if (exCashValues.isNotEmpty())
            if (isSale) exWithdrawals[mainCurrency] = mainCurrCash
            else exDeposits[mainCurrency] = mainCurrCash
    }

    exCashValues.forEach {
        val curr = it.key
        val raw = it.value.value
        // A null overage counts as zero.
        val overage = it.value.overage ?: ZERO
        val rawWithoutOverage = raw.subtract(overage)
        if (curr == mainCurrency) {
            // On a sale with main cash 100, a raw value of 130 deposits 30, 80 withdraws 20 and
            // 100 records nothing.
            val sub = rawWithoutOverage.subtract(mainCurrCash)
            if (sub > ZERO) {
                if (isSale) exDeposits[it.key] = sub
                else exWithdrawals[it.key] = sub
            } else if (sub < ZERO) {
                if (isSale) exWithdrawals[it.key] = sub.abs()
                else exDeposits[it.key] = sub.abs()
            }
        } else {
            // Other currencies have no offset, so a positive amount is a deposit on a sale and a
            // withdrawal on a refund.
            val sub = rawWithoutOverage.subtract(ZERO)
            if (sub > ZERO) {
                if (isSale) exDeposits[it.key] = sub
                else exWithdrawals[it.key] = sub
            } else if (sub < ZERO) {
                if (isSale) exWithdrawals[it.key] = sub.abs()
                else exDeposits[it.key] = sub.abs()
            }
        }
    }

    exDeposits.forEach {
        addCashIn(cashIns, it.key, it.value)
    }

    // Main-currency cash joins cashIns after the deposits, so the withdrawal check below counts
    // it.
    if (isSale) addCashIn(cashIns, mainCurrency, mainCurrCash)

    if (exWithdrawals.isNotEmpty()) {
        exWithdrawals.forEach {
            // A currency missing from cashIns counts as zero. Holding USD 10 passes a withdrawal
            // of 10, while 10.01 throws.
            val notEnough = (cashIns.find { amount -> amount.currency == it.key }?.value ?: ZERO) < it.value
            if (notEnough) {
                throw ExPaymentMethodException("Not enough ${it.key} for withdraw ${it.value}")
            }
        }
    }
}

// Replaces the amount of the given currency with its sum with the new value
private fun addCashIn(cashIns: MutableList<Amount>, currency: Currency, value: BigDecimal) {
    val findByCurr = cashIns.find { it.currency == currency }
    val newValue = if (findByCurr != null) {
        val sum = findByCurr.value.plus(value)
        Amount(currency, sum)
    } else {
        Amount(currency, value)
    }
    // Removing and re-adding moves the currency's entry to the end of the list.
    cashIns.removeAll { it.currency == currency }
    cashIns.add(newValue)
}
