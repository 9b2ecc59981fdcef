/*
 * Adapts the token library's fiscal software token to the cashbox TokenDevice interface. Each call
 * maps cashbox objects to the token's cheque, amount and rate types, runs the command through
 * token(), and maps the result back. token() serializes commands on the fiscalToken monitor. On
 * UnpluggedTokenException it clears the authorized flag, calls onUnplugged and rethrows, so the
 * caller still fails. Registration data comes from the token's certificate and is cached once
 * read. submitDocuments and submitEvents talk to the fiscal server through a client from
 * FiscalFactory and leave their last failure in volatile strings that the error getters return.
 */
package by.raldatro.cashbox.service.impl.token

import by.peltelin.fiscal.cheque.rest.request.Signature
import by.peltelin.fiscal.cheque.rest.request.SignatureType
import by.peltelin.fiscal.cheque.rest.request.time.TimeSyncResponse
import by.peltelin.softwarecashdesk.event.DeviceEvent
import by.peltelin.softwarecashdesk.fiscalserver.client.FiscalClient
import by.peltelin.softwarecashdesk.fiscaltoken.FiscalSoftwareToken
import by.peltelin.softwarecashdesk.fiscaltoken.TokenAuthorizationException
import by.peltelin.softwarecashdesk.fiscaltoken.TokenCurrencyRate
import by.peltelin.softwarecashdesk.fiscaltoken.UnpluggedTokenException
import by.peltelin.softwarecashdesk.fiscaltoken.cheque.ReportCounter
import by.peltelin.softwarecashdesk.fiscaltoken.impl.facade.ClientTimeSyncTicketFacade
import by.peltelin.softwarecashdesk.fiscaltoken.impl.facade.TokenTimeSyncFacade
import by.peltelin.softwarecashdesk.util.Base64
import by.raldatro.cashbox.service.common.ServiceRepository
import by.raldatro.cashbox.service.common.pojo.Amount
import by.raldatro.cashbox.service.common.pojo.Cheque
import by.raldatro.cashbox.service.common.pojo.Counter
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
import by.raldatro.cashbox.service.common.token.TokenDevice
import by.raldatro.cashbox.service.core.FiscalFactory
import by.raldatro.cashbox.service.core.WrongPukCodeException
import by.raldatro.corelib.cashbox.pojo.OpCode
import by.raldatro.corelib.domain.utils.Logger
import org.bouncycastle.asn1.ASN1OctetString
import org.bouncycastle.asn1.ASN1Primitive
import org.bouncycastle.asn1.ASN1String
import java.io.ByteArrayInputStream
import java.math.BigDecimal
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Date
import by.peltelin.softwarecashdesk.fiscaltoken.Amount as TokenAmount
import by.peltelin.softwarecashdesk.fiscaltoken.cheque.Cheque as TokenCheque
import by.peltelin.softwarecashdesk.fiscaltoken.cheque.Deposit as TokenDeposit
import by.peltelin.softwarecashdesk.fiscaltoken.cheque.MoneyBack as TokenMoneyBack
import by.peltelin.softwarecashdesk.fiscaltoken.cheque.Rollback as TokenRollback
import by.peltelin.softwarecashdesk.fiscaltoken.cheque.Sale as TokenSale
import by.peltelin.softwarecashdesk.fiscaltoken.cheque.Withdraw as TokenWithdraw

/**
 * The USB fiscal token (СКО) with its exchange with the fiscal server.
 * Token commands run one at a time; onUnplugged is called when the token is gone.
 */
class ServiceTokenDevice(
    private val fiscalToken: FiscalSoftwareToken,
    private val fiscalFactory: FiscalFactory,
    private val serviceRepository: ServiceRepository,
    private val logger: Logger,
    private val onUnplugged: (ServiceTokenDevice) -> Unit
) : TokenDevice {

    private companion object {
        const val TAG = "ServiceTokenDevice"
        /**
         * Batch size for getFiscalDocuments in submitDocuments: a backlog is fetched at most ten
         * documents at a time.
         */
        const val DOCUMENTS_PER_REQUEST = 10
        // certificate extensions of the cashbox registration (DER UTF8String)
        const val OID_CITY = "1.3.6.1.4.1.12656.106.201.1"
        const val OID_ADDRESS = "1.3.6.1.4.1.12656.106.201.2"
        const val OID_REG_NUMBER = "1.3.6.1.4.1.12656.106.201.3"
        const val OID_MODEL = "1.3.6.1.4.1.12656.106.201.5"
        const val OID_OPERATOR_NAME = "1.3.6.1.4.1.12656.106.201.6"
        const val OID_OPERATOR_CODE = "1.3.6.1.4.1.12656.106.201.7"
    }

    /**
     * Set after a successful PIN login and cleared by PUK login, logOut, close and any unplug seen
     * by token(). It is volatile because isAuthorized reads it without taking the token lock.
     */
    @Volatile
    private var authorized = false
    /**
     * Last document-submission failure, or empty. Written by submitDocuments and
     * resetDocSendingError and read from other threads through getDocSendingError.
     */
    @Volatile
    private var docSendingError = ""
    /**
     * Last event-submission failure: set by a failing submitEvents run, cleared by one that
     * finishes its loop.
     */
    @Volatile
    private var eventSendingError = ""
    // read once: still known after the token is unplugged
    private val registration by lazy { readRegistrationInfo() }

    /**
     * Runs block on the token while holding the fiscalToken monitor, so commands from different
     * threads never interleave. The catch sits outside synchronized, so onUnplugged runs after the
     * lock is released. Other exceptions pass through untouched.
     */
    private fun <T> token(block: FiscalSoftwareToken.() -> T): T = try {
        synchronized(fiscalToken) { fiscalToken.block() }
    } catch (e: UnpluggedTokenException) {
        authorized = false
        onUnplugged(this)
        throw e
    }

    override fun getDeviceInfo(): DeviceInfo = fiscalToken.deviceInfo.let {
        DeviceInfo(it.serialNumber, it.deviceLabel, it.pinCodeLength, it.pukCodeLength)
    }

    override fun getRegistrationInfo(): RegistrationInfo = registration

    /**
     * Cached through registration, so a device object reads the token once; Kotlin's lazy tries
     * again on the next access if this throws. Extensions that are absent or not string-typed
     * become empty strings, and operatorCode then falls back to OpCode.EMULATOR.
     */
    private fun readRegistrationInfo(): RegistrationInfo {
        val info = token { tokenRegistrationInfo }
        // Parsing the token's certificate bytes as X.509 gives access to the registration
        // extensions and to notAfter, which becomes expirationDate.
        val certificate = CertificateFactory.getInstance("X.509")
            .generateCertificate(ByteArrayInputStream(info.certificate)) as X509Certificate
        // getExtensionValue returns the value still wrapped in an OCTET STRING. The wrapper is
        // stripped and the inner bytes parsed as ASN.1; only a string type yields text, anything
        // else gives null.
        fun extension(oid: String): String? = certificate.getExtensionValue(oid)?.let {
            (ASN1Primitive.fromByteArray(ASN1OctetString.getInstance(it).octets) as? ASN1String)?.string
        }
        return RegistrationInfo(
            organizationName = info.organizationName,
            unp = info.unp,
            deviceId = info.deviceId,
            isRegistered = info.isRegistered,
            city = extension(OID_CITY) ?: "",
            regNumber = extension(OID_REG_NUMBER) ?: "",
            address = extension(OID_ADDRESS) ?: "",
            operatorName = extension(OID_OPERATOR_NAME) ?: "",
            operatorCode = extension(OID_OPERATOR_CODE) ?: OpCode.EMULATOR,
            model = extension(OID_MODEL) ?: "",
            expirationDate = certificate.notAfter,
            certificate = info.certificate
        )
    }

    /**
     * The flag is set only after the token accepts the PIN; a rejected PIN throws from token() and
     * leaves the flag unchanged.
     */
    override fun pinCodeAuth(pinCode: String) {
        token { pinCodeAuth(pinCode) }
        authorized = true
    }

    override fun pukCodeAuth(pukCode: String) {
        authorized = false    // the PUK login replaces the session's PIN login
        // A TokenAuthorizationException becomes WrongPukCodeException; other failures, unplug
        // included, pass through unchanged with the flag already false.
        try {
            token { pukCodeAuth(pukCode) }
        } catch (e: TokenAuthorizationException) {
            throw WrongPukCodeException()
        }
    }

    override fun changePinCode(pinCode: String) = token { changePinCode(pinCode) }

    // the token takes the UNP first (DefaultFiscalSoftwareToken.openShift(unp, cashRegisterId, ...))
    override fun openShift(unp: Long, deviceId: Long, date: Date, currencies: MutableList<CurrencyRate>): Boolean {
        // Rates are copied field by field into the token's rate type. The method returns true
        // whenever the token call returns, so failures arrive only as exceptions.
        val rates = currencies.map { TokenCurrencyRate(it.currency, it.unscaledValue, it.scale, it.units) }
        token { openShift(unp, deviceId, date, rates) }
        return true
    }

    override fun getNextChequeNumber(): Long = token { nextChequeNumber }

    /**
     * currencies only filters the report counters (see toCounters). extras is passed into the
     * ZReport untouched and never sent to the token.
     */
    override fun closeShift(date: Date, currencies: MutableList<String>, extras: String?): ZReport {
        val report = token { closeShift(date) }
        return ZReport(report.id, report.date, report.cashRegisterId, report.unp, report.shiftOpenDate, report.number,
            report.salesCount, report.firstSaleNumber, report.lastSaleNumber, report.counters.toCounters(currencies), extras)
    }

    override fun getCashIn(currency: String): Amount = token { getCashIn(currency) }.toAmount()

    private fun TokenAmount.toAmount() = Amount(value, currency)

    private fun Cheque.Header.toTokenHeader() = TokenCheque.Header(cashierId, number, date, currency)

    /**
     * The cheque is built, registered and followed by its sales corrections inside one token()
     * call, so no other command runs between them. The id from registerCheque is returned only
     * after every correction is registered.
     */
    override fun registerSale(sale: Sale): String = token {
        val cheque = createSale(sale.header.toTokenHeader())
        sale.items.forEach {
            cheque.addItem(TokenSale.Item(it.info.toTokenItemInfo(), it.sum, it.discount))
        }
        cheque.subTotals = TokenSale.SubTotals(sale.subTotals.sum, sale.subTotals.discount)
        cheque.totals = sale.totals.toTokenTotals()
        val id = registerCheque(cheque)
        sale.corrections.forEach { registerSalesCorrection(it) }
        id
    }

    private fun Sale.ItemInfo.toTokenItemInfo() = TokenSale.ItemInfo(type, id, quantity)

    private fun Sale.Totals.toTokenTotals() = TokenSale.Totals(sum, cashlessSum, cashSum, otherSum)

    override fun registerDeposit(deposit: Deposit): String = token {
        val cheque = createDeposit(deposit.header.toTokenHeader())
        cheque.totals = TokenDeposit.Totals(deposit.sum)
        registerCheque(cheque)
    }

    override fun registerWithdraw(withdraw: Withdraw): String = token {
        val cheque = createWithdraw(withdraw.header.toTokenHeader())
        cheque.totals = TokenWithdraw.Totals(withdraw.sum)
        registerCheque(cheque)
    }

    /**
     * A rollback carries only the parent cheque number plus totals, reusing the sale totals
     * mapping.
     */
    override fun registerRollback(rollback: Rollback): String = token {
        val cheque = createRollback(rollback.header.toTokenHeader())
        cheque.item = TokenRollback.Item(rollback.item.parentNumber)
        cheque.totals = rollback.totals.toTokenTotals()
        registerCheque(cheque)
    }

    /**
     * Money-back totals pass only sum, cashless and cash parts; unlike a sale, no other-sum field
     * is sent.
     */
    override fun registerMoneyBack(moneyBack: MoneyBack): String = token {
        val cheque = createMoneyBack(moneyBack.header.toTokenHeader())
        cheque.item = TokenMoneyBack.Item(moneyBack.item.info.toTokenItemInfo())
        cheque.totals = moneyBack.totals.let { TokenMoneyBack.Totals(it.sum, it.cashlessSum, it.cashSum) }
        registerCheque(cheque)
    }

    /**
     * Pay documents fail before the token is touched, so they neither take the lock nor change
     * token state.
     */
    override fun registerPay(pay: Pay): String = throw UnsupportedOperationException("Pay is not supported by the token")

    override fun registerPayRollback(payRollback: PayRollback): String =
        throw UnsupportedOperationException("Pay rollback is not supported by the token")

    override fun getXReport(currencies: List<String>): XReport {
        val report = token { xReport }
        return XReport(report.cashRegisterId, report.unp, report.shiftOpenDate, report.number, report.salesCount,
            report.firstSaleNumber, report.lastSaleNumber, report.counters.toCounters(currencies))
    }

    /**
     * Keeps only counters whose currency is listed, in the token's order. For example, counters
     * for BYN and USD with currencies [BYN] give one BYN Counter, and an empty list gives none.
     */
    private fun List<ReportCounter>.toCounters(currencies: List<String>) = filter { it.currency in currencies }.map {
        Counter(it.currency, it.saleCount, it.saleSum, it.saleCashlessSum, it.saleCashSum, it.moneyBackCount,
            it.moneyBackSum, it.depositCount, it.depositSum, it.withdrawCount, it.withdrawSum, it.cancelCount,
            it.cancelSum, it.rollbackCount, it.rollbackSum, it.correctionCount, it.correctionSum)
    }

    override fun getIncomeBalance(): MutableList<Amount> = token { incomeBalance }.map { it.toAmount() }.toMutableList()

    override fun getDocumentsCount(): Int = token { documentsCount }

    /**
     * Reads only the cached flag; the token itself is not queried.
     */
    override fun isAuthorized(): Boolean = authorized

    override fun logOut() {
        // The flag is cleared before the token call, so it is false even if logging out throws.
        authorized = false
        token { logOut() }
    }

    /**
     * Probes the token with a documentsCount read. Any exception yields false, and an unplug also
     * reaches onUnplugged through token().
     */
    override fun isAlive(): Boolean = try {
        token { documentsCount }
        true
    } catch (e: Exception) {
        false
    }

    override fun sign(data: ByteArray): ByteArray = token { sign(data) }

    override fun registerSalesCancellation(amount: Amount, correctionsCount: Int, correctionsSum: BigDecimal) =
        token { registerSalesCancellation(TokenAmount(amount.value, amount.currency), correctionsCount, correctionsSum) }

    // the token's signed time document
    override fun generateTimeSyncRequest(): ByteArray =
        Base64.decodeBase64((token { generateTimeSyncRequest() } as TokenTimeSyncFacade).payload.content.body)

    // the server's signed answer to the last time document
    override fun applyTimeSyncResponse(response: ByteArray, sign: ByteArray) {
        // The raw response and signature are Base64-encoded back into a TimeSyncResponse whose
        // signature type is CMS, wrapped as a ticket for the token.
        val payload = TimeSyncResponse().apply {
            body = Base64.encodeBase64ToString(response)
            signature = Signature().apply {
                type = SignatureType.Cms
                value = Base64.encodeBase64ToString(sign)
            }
        }
        token { acceptTimeSyncTicket(ClientTimeSyncTicketFacade(true, payload)) }
    }

    override fun close() {
        // The manager also calls close after an unplug, when the token call can throw again;
        // clearing the flag first keeps it false either way.
        authorized = false
        token { close() }
    }

    /**
     * Sends the token's documents to the fiscal server and removes each accepted one from the token.
     * The token clock is synchronized with the server first.
     */
    override fun submitDocuments(isCancelled: () -> Boolean) {
        // Any exception, from creating the client, the server or the token, ends the run and
        // becomes the stored error.
        try {
            val client = fiscalFactory.createClient()
            // Time sync failures are only logged inside synchronizeTime, so submission continues
            // even if the clock was not synchronized.
            synchronizeTime(client)
            // Cancellation seen here leaves the loop normally and so still clears the error.
            // Cancellation seen between documents returns and keeps the previous error. Otherwise
            // the loop ends when the token hands back an empty batch.
            while (!isCancelled()) {
                val documents = token { getFiscalDocuments(DOCUMENTS_PER_REQUEST) }
                if (documents.isEmpty()) break
                for (document in documents) {
                    if (isCancelled()) return
                    val ticket = client.submitDocument(document)
                    // A refused document stops the whole run without acceptTicket being called for
                    // it. The error takes the form code colon message, e.g. errorCode 5 with
                    // message x gives "5: x".
                    if (!ticket.isAccepted) {
                        docSendingError = "${ticket.errorCode}: ${ticket.errorMessage}"
                        logger.error(TAG, "Document ${document.id} refused: $docSendingError")
                        return
                    }
                    token { acceptTicket(ticket) }
                }
            }
            docSendingError = ""
        } catch (e: Exception) {
            docSendingError = e.localizedMessage ?: e.toString()
            logger.error(TAG, "Documents sending failed", e)
        }
    }

    /**
     * Sends the token's time document and passes an accepted ticket back to the token. Refusals
     * and exceptions are logged and swallowed, so they never stop submitDocuments.
     */
    private fun synchronizeTime(client: FiscalClient) {
        try {
            val ticket = client.synchronizeTime(token { generateTimeSyncRequest() })
            if (ticket.isAccepted) {
                token { acceptTimeSyncTicket(ticket) }
            } else {
                logger.warn(TAG, "Time synchronization refused by the fiscal server")
            }
        } catch (e: Exception) {
            logger.error(TAG, "Time synchronization failed", e)
        }
    }

    /**
     * Sends the logged events of this token to the fiscal server, each signed by the token
     */
    override fun submitEvents(isCancelled: () -> Boolean) {
        try {
            val client = fiscalFactory.createClient()
            // Events are looked up by this token's serial; blockingGet waits for the repository on
            // the calling thread.
            for (event in serviceRepository.getEvents(getDeviceInfo().serialNumber).blockingGet()) {
                if (isCancelled()) return
                // A cashRegisterId that is not a whole number, such as "12a" or an empty string,
                // is sent as 0.
                val deviceEvent = DeviceEvent(event.tokenSerial, event.cashRegisterId.toLongOrNull() ?: 0,
                    Date(event.date), event.code, event.param, event.attachment)
                client.sendEvent(token { signEvent(deviceEvent) })
                // An event is removed only after sendEvent returns, so a failure leaves it and
                // every later event for the next run. Cancellation returns without touching the
                // stored error.
                serviceRepository.removeEvent(event).blockingAwait()
            }
            eventSendingError = ""
        } catch (e: Exception) {
            eventSendingError = e.localizedMessage ?: e.toString()
            logger.error(TAG, "Events sending failed", e)
        }
    }

    // no document extras are queued: they are kept with the documents in the database
    override fun submitExtras(isCancelled: () -> Boolean) = Unit

    override fun getDocSendingError(): String = docSendingError

    override fun getEventSendingError(): String = eventSendingError

    override fun resetDocSendingError() {
        docSendingError = ""
    }

    /**
     * Copies the token's rate into the cashbox CurrencyRate, the reverse of the mapping used by
     * openShift.
     */
    override fun getCurrencyRate(name: String): CurrencyRate = token { getCurrencyRate(name) }.let {
        CurrencyRate(it.currency, it.unscaledValue, it.scale, it.units)
    }
}
