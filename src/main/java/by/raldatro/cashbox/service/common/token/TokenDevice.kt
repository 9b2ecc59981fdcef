package by.raldatro.cashbox.service.common.token

import by.peltelin.softwarecashdesk.fiscaltoken.TokenException
import by.peltelin.softwarecashdesk.fiscaltoken.UnpluggedTokenException
import by.raldatro.cashbox.service.common.pojo.Amount
import by.raldatro.cashbox.service.common.pojo.CurrencyRate
import by.raldatro.cashbox.service.common.pojo.Deposit
import by.raldatro.cashbox.service.common.pojo.DeviceInfo
import by.raldatro.cashbox.service.common.pojo.MoneyBack
import by.raldatro.cashbox.service.common.pojo.Pay
import by.raldatro.cashbox.service.common.pojo.PayRollback
import by.raldatro.cashbox.service.common.pojo.RegistrationInfo
import by.raldatro.cashbox.service.common.pojo.Rollback
import by.raldatro.cashbox.service.common.pojo.Sale
import by.raldatro.cashbox.service.common.pojo.Withdraw
import by.raldatro.cashbox.service.common.pojo.XReport
import by.raldatro.cashbox.service.common.pojo.ZReport
import java.io.IOException
import java.math.BigDecimal
import java.util.Date

interface TokenDevice {

    fun getDeviceInfo(): DeviceInfo

    fun getRegistrationInfo(): RegistrationInfo

    /**
     *
     * @throws Exception on pin char length > 8 (online)
     */
    fun pinCodeAuth(pinCode: String)

    /**
     * @throws Exception on wrong puk code length (online)
     * @throws WrongPukCodeException on wrong puk code (online)
     */
    fun pukCodeAuth(pukCode: String)

    /**
     * @throws Exception on pin char length > 8 (online)
     */
    fun changePinCode(pinCode: String)

    /**
     * @return success flag, false if shift already exist or session closed
     *
     * @throws Exception on invalid argument (online)
     * @throws Exception on currencies count > 100 (online)
     * @throws Exception on invalid currency (online)
     * @throws Exception on cashier is null (online)
     */
    fun openShift(unp: Long,
                  deviceId: Long,
                  date: Date,
                  currencies: MutableList<CurrencyRate>): Boolean

    fun getNextChequeNumber(): Long

    /**
     * @return contains (Hash, Date, RNM ZReport)
     */
    fun closeShift(date: Date,
                   currencies: MutableList<String>,
                   extras: String?): ZReport

    /**
     * @throws Exception on invalid argument (online)
     */
    fun getCashIn(currency: String): Amount

    /**
     * @throws Exception on invalid vat type value (online)
     * @throws Exception on invalid total amount (online)
     * @throws Exception on invalid currency (online)
     * @throws Exception on invalid pos uuid (online)
     * @return payment hash
     */
    fun registerSale(sale: Sale): String

    /**
     * @throws Exception on invalid total amount (online)
     * @throws Exception on invalid currency (online)
     */
    fun registerDeposit(deposit: Deposit): String

    /**
     * @throws Exception on invalid total amount (online)
     * @throws Exception on invalid currency (online)
     */
    fun registerWithdraw(withdraw: Withdraw): String

    /**
     * @throws Exception on invalid vat type value (online)
     * @throws Exception on invalid total amount (online)
     * @throws Exception on invalid currency (online)
     * @throws Exception on invalid pos uuid (online)
     * @throws Exception on invalid hash (online)
     * @throws Exception on invalid CorrectionsCases value (online)
     */
    fun registerRollback(rollback: Rollback): String

    /**
     * @throws Exception on invalid total amount (online)
     * @throws Exception on invalid currency (online)
     * @throws Exception on invalid pos uuid (online)
     * @throws Exception on invalid hash (online)
     * @throws Exception on invalid CorrectionsCases value (online)
     */
    fun registerMoneyBack(moneyBack: MoneyBack): String

    /**
     * @throws Exception on invalid total amount (online)
     * @throws Exception on invalid currency (online)
     * @throws Exception on invalid CorrectionsCases value (online)
     * @throws Exception on invalid pos uuid (online)
     */
    fun registerPay(pay: Pay): String

    /**
     * @throws Exception on invalid vat type value (online)
     * @throws Exception on invalid total amount (online)
     * @throws Exception on invalid currency (online)
     * @throws Exception on invalid pos uuid (online)
     * @throws Exception on invalid hash (online)
     * @throws Exception on invalid CorrectionsCases value (online)
     */
    fun registerPayRollback(payRollback: PayRollback): String

    /**
     * Takes a read-only list, unlike openShift and closeShift, which ask for MutableList.
     */
    fun getXReport(currencies: List<String>): XReport

    /**
     * @return declared amount
     */
    fun getIncomeBalance(): MutableList<Amount>

    fun getDocumentsCount(): Int

    fun isAuthorized(): Boolean

    @Throws(TokenException::class, UnpluggedTokenException::class, IOException::class)
    fun logOut()

    /**
     * executes microdialog when token is too old
     * request signed inside
     */
    fun isAlive(): Boolean

    /**
     * sign data with PKCS7 using first flag
     */
    fun sign(data: ByteArray): ByteArray

    /**
     * @throws Exception on invalid value (online)
     */
    fun registerSalesCancellation(amount: Amount,
                                  correctionsCount: Int,
                                  correctionsSum: BigDecimal)

    fun generateTimeSyncRequest(): ByteArray

    /**
     * Counterpart of generateTimeSyncRequest: the reply and its signature arrive as separate byte
     * arrays.
     */
    fun applyTimeSyncResponse(response: ByteArray, sign: ByteArray)

    fun close()

    /**
     * isCancelled is a function rather than a flag, so the caller's answer can change while
     * submission is running.
     */
    fun submitDocuments(isCancelled: () -> Boolean)

    /**
     * Takes the same kind of cancellation callback as submitDocuments.
     */
    fun submitEvents(isCancelled: () -> Boolean)

    /**
     * Takes the same kind of cancellation callback as submitDocuments.
     */
    fun submitExtras(isCancelled: () -> Boolean)

    fun getDocSendingError(): String

    fun getEventSendingError(): String

    /**
     * Clears only the document error; the error from getEventSendingError has no reset in this
     * interface.
     */
    fun resetDocSendingError()

    /**
     * Same checked-exception declaration as logOut, so Java callers must handle token and I/O
     * failures here too.
     */
    @Throws(TokenException::class, UnpluggedTokenException::class, IOException::class)
    fun getCurrencyRate(name: String): CurrencyRate
}
