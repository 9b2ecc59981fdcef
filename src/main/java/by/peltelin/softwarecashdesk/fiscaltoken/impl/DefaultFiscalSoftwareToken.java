/*
 * Adapts a fiscal token reached over HID to the cash desk's FiscalSoftwareToken interface. Most
 * methods encode their arguments with BinaryWriter into byte arrays, make one or a few calls on
 * the IHidFiscalToken, decode any binary reply with BinaryReader, and wrap the result in the cash
 * desk's own types or DTO facades. Device failures are translated the same way throughout:
 * FiscalTokenException becomes TokenException carrying the token's code,
 * DeviceNotConnectedException becomes UnpluggedTokenException, and IOException passes through. The
 * constructor reads the registration info once, and the cash register id and UNP parsed from it
 * are reused when opening a shift and when creating cheque writers. Documents queued in the token
 * are read out as signed CashDoc DTOs and are later passed back with the server's ticket through
 * acceptTicket.
 */
package by.peltelin.softwarecashdesk.fiscaltoken.impl;

import by.peltelin.crypto.avcj.bake.IllegalMesssageException;
import by.peltelin.crypto.avcj.bake.IncorrectPinException;
import by.peltelin.fiscal.cheque.rest.request.BasicCashDoc;
import by.peltelin.fiscal.cheque.rest.request.CashDoc;
import by.peltelin.fiscal.cheque.rest.request.DocId;
import by.peltelin.fiscal.cheque.rest.request.Signature;
import by.peltelin.fiscal.cheque.rest.request.SignatureType;
import by.peltelin.fiscal.cheque.rest.request.time.TimeSyncRequest;
import by.peltelin.fiscal.cheque.rest.response.Ticket;
import by.peltelin.fiscal.hidapi.shared.DeviceNotConnectedException;
import by.peltelin.fiscal.hidapi.shared.HidDevice;
import by.peltelin.fiscal.hidapi.token.FiscalTokenException;
import by.peltelin.fiscal.hidapi.token.HidFiscalToken;
import by.peltelin.fiscal.hidapi.token.HidFiscalTokenInfo;
import by.peltelin.fiscal.hidapi.token.IHidFiscalToken;
import by.peltelin.fiscal.hidapi.token.IHidFiscalTokenInfo;
import by.peltelin.fiscal.hidapi.token.IHidFiscalTokenQueue;
import by.peltelin.fiscal.hidapi.token.ITokenDocument;
import by.peltelin.fiscal.hidapi.token.ITokenDocumentTicket;
import by.peltelin.fiscal.hidapi.token.SignResult;
import by.peltelin.fiscal.hidapi.token.param.BinaryAmount;
import by.peltelin.fiscal.hidapi.token.param.BinaryCurrencyRate;
import by.peltelin.fiscal.hidapi.token.param.CancellationParam;
import by.peltelin.fiscal.hidapi.token.param.OpenShiftParam;
import by.peltelin.fiscal.hidapi.token.param.TimeSyncData;
import by.peltelin.softwarecashdesk.event.DeviceEvent;
import by.peltelin.softwarecashdesk.event.SignedEvent;
import by.peltelin.softwarecashdesk.fiscaltoken.Amount;
import by.peltelin.softwarecashdesk.fiscaltoken.FiscalDocument;
import by.peltelin.softwarecashdesk.fiscaltoken.FiscalDocumentTicket;
import by.peltelin.softwarecashdesk.fiscaltoken.FiscalSoftwareToken;
import by.peltelin.softwarecashdesk.fiscaltoken.TokenAuthorizationException;
import by.peltelin.softwarecashdesk.fiscaltoken.TokenCurrencyRate;
import by.peltelin.softwarecashdesk.fiscaltoken.TokenDeviceInfo;
import by.peltelin.softwarecashdesk.fiscaltoken.TokenException;
import by.peltelin.softwarecashdesk.fiscaltoken.UnpluggedTokenException;
import by.peltelin.softwarecashdesk.fiscaltoken.cheque.Cheque;
import by.peltelin.softwarecashdesk.fiscaltoken.cheque.Deposit;
import by.peltelin.softwarecashdesk.fiscaltoken.cheque.MoneyBack;
import by.peltelin.softwarecashdesk.fiscaltoken.cheque.Rollback;
import by.peltelin.softwarecashdesk.fiscaltoken.cheque.Sale;
import by.peltelin.softwarecashdesk.fiscaltoken.cheque.Withdraw;
import by.peltelin.softwarecashdesk.fiscaltoken.cheque.XReport;
import by.peltelin.softwarecashdesk.fiscaltoken.cheque.ZReport;
import by.peltelin.softwarecashdesk.fiscaltoken.impl.cheque.ChequeWriter;
import by.peltelin.softwarecashdesk.fiscaltoken.impl.cheque.DepositChequeWriter;
import by.peltelin.softwarecashdesk.fiscaltoken.impl.cheque.DocumentHeader;
import by.peltelin.softwarecashdesk.fiscaltoken.impl.cheque.MoneyBackChequeWriter;
import by.peltelin.softwarecashdesk.fiscaltoken.impl.cheque.RollbackChequeWriter;
import by.peltelin.softwarecashdesk.fiscaltoken.impl.cheque.SaleChequeWriter;
import by.peltelin.softwarecashdesk.fiscaltoken.impl.cheque.WithdrawChequeWriter;
import by.peltelin.softwarecashdesk.fiscaltoken.impl.cheque.binary.BinaryReader;
import by.peltelin.softwarecashdesk.fiscaltoken.impl.cheque.binary.BinaryWriter;
import by.peltelin.softwarecashdesk.fiscaltoken.impl.facade.ClientTicketFacade;
import by.peltelin.softwarecashdesk.fiscaltoken.impl.facade.ClientTimeSyncTicketFacade;
import by.peltelin.softwarecashdesk.fiscaltoken.impl.facade.TokenDocumentFacade;
import by.peltelin.softwarecashdesk.fiscaltoken.impl.facade.TokenTimeSyncFacade;
import by.peltelin.softwarecashdesk.fiscaltoken.time.TimeSync;
import by.peltelin.softwarecashdesk.fiscaltoken.time.TimeSyncTicket;
import by.peltelin.softwarecashdesk.util.Base64;
import by.peltelin.softwarecashdesk.util.JsonCanonizationRupHelper;
import by.peltelin.softwarecashdesk.util.TokenUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

/**
 * Instances hold the HidDevice passed to the constructor; close() shuts that device down after
 * closing the token session, while logOut() only closes the session.
 */
final class DefaultFiscalSoftwareToken implements FiscalSoftwareToken {

    private final HidDevice device;
    /**
     * token and tokenQueue refer to the same HidFiscalToken object, because the constructor
     * assigns one to the other. tokenQueue is used only for reading and removing queued documents,
     * and token for every other device call.
     */
    IHidFiscalToken token;
    IHidFiscalTokenQueue tokenQueue;
    /**
     * Wrapper built once in the constructor; getTokenCashRegisterId and getTokenUnp parse their
     * values from it, whereas getTokenRegistrationInfo builds a fresh wrapper on every call.
     */
    private by.peltelin.softwarecashdesk.fiscaltoken.TokenRegistrationInfo registrationInfo;
    /**
     * Caller-supplied device description; here it is returned by getDeviceInfo and consulted for
     * the PIN and PUK lengths.
     */
    private TokenDeviceInfo tokenInfo;

    /**
     * Opens the HID token on the given device and immediately queries its registration info, so
     * construction fails with the device's exception if that info cannot be read.
     */
    public DefaultFiscalSoftwareToken(final HidDevice device, final TokenDeviceInfo tokenInfo) throws Exception {
        this.device = device;
        this.token = new HidFiscalToken(device);
        this.tokenQueue = token;
        this.tokenInfo = tokenInfo;
        this.registrationInfo = new TokenRegistrationInfo(token.getTokenInfo());
    }

    /**
     * These static and private helpers only delegate to TokenUtil; the actual checking, parsing
     * and formatting rules live there.
     */
    static void checkAlreadySet(final Object value, final String field) {
        TokenUtil.checkAlreadySet(value, field);
    }

    static void checkNotNull(final Object value, final String field) {
        TokenUtil.checkNotNull(value, field);
    }

    static void checkNotEmpty(final List value, final String field) {
        TokenUtil.checkNotEmpty(value, field);
    }

    static String bytesToHex(final byte[] arg) {
        return TokenUtil.bytesToHex(arg);
    }

    private long stringToUnsignedInt(final String value, final String description) {
        return TokenUtil.stringToUnsignedInt(value, description);
    }

    private void checkUnsignedInt(final long arg, final String description) {
        TokenUtil.checkUnsignedInt(arg, description);
    }

    @Override
    public TokenDeviceInfo getDeviceInfo() {
        return tokenInfo;
    }

    /**
     * Asks the token again on every call rather than returning the wrapper cached by the
     * constructor in registrationInfo.
     */
    @Override
    public TokenRegistrationInfo getTokenRegistrationInfo() throws IOException, UnpluggedTokenException, TokenException {
        try {
            return new TokenRegistrationInfo(token.getTokenInfo());
        } catch (FiscalTokenException ex) {
            throw new TokenException(ex, ex.getCode());
        } catch (DeviceNotConnectedException ex) {
            throw new UnpluggedTokenException(ex);
        }
    }

    @Override
    public boolean isShiftOpened() throws IOException, TokenException, UnpluggedTokenException {
        try {
            return token.isShiftOpened();
        } catch (FiscalTokenException ex) {
            throw new TokenException(ex, ex.getCode());
        } catch (DeviceNotConnectedException ex) {
            throw new UnpluggedTokenException(ex);
        }
    }

    @Override
    public int getDocumentsCount() throws IOException, TokenException, UnpluggedTokenException {
        try {
            return token.getDocumentsCount();
        } catch (FiscalTokenException ex) {
            throw new TokenException(ex, ex.getCode());
        } catch (DeviceNotConnectedException ex) {
            throw new UnpluggedTokenException(ex);
        }
    }


    /**
     * Shared by the PIN and PUK entry points, which differ only in the role number passed straight
     * to the token. Besides the usual translations, the two exceptions from the crypto package (an
     * illegal message and an incorrect PIN) both become TokenAuthorizationException, with a
     * Russian prefix meaning authorization error followed by the original message.
     */
    private void authorize(final int role, final String code) throws IOException, TokenException, UnpluggedTokenException, TokenAuthorizationException {
        try {
            token.authorize(role, code);
        } catch (FiscalTokenException ex) {
            throw new TokenException(ex, ex.getCode());
        } catch (DeviceNotConnectedException ex) {
            throw new UnpluggedTokenException(ex);
        } catch (IllegalMesssageException ex) {
            throw new TokenAuthorizationException("Ошибка авторизации: " + ex.getMessage(), ex);
        } catch (IncorrectPinException ex) {
            throw new TokenAuthorizationException("Ошибка авторизации: " + ex.getMessage(), ex);
        }
    }

    @Override
    public void pinCodeAuth(final String pin) throws IOException, UnpluggedTokenException, TokenException, TokenAuthorizationException {
        // The length is checked locally against the device's configured PIN length before the
        // token is touched. For example, if that length is 4, then null or "123" is rejected here
        // with an invalid-PIN message and never reaches authorize.
        if (pin == null || pin.length() != tokenInfo.getPinCodeLength()) {
            throw new TokenAuthorizationException("Неверное значение пин кода");
        }
        // PIN entry uses role 2; pukCodeAuth uses role 1.
        authorize(2, pin);
    }

    @Override
    public void pukCodeAuth(final String puk) throws IOException, TokenException, UnpluggedTokenException, TokenAuthorizationException {
        // Same local length check as for the PIN, but against the PUK length taken from tokenInfo.
        if (puk == null || puk.length() != tokenInfo.getPukCodeLength()) {
            throw new TokenAuthorizationException("Неверное значение пук кода");
        }
        authorize(1, puk);
    }

    @Override
    public void logOut() throws IOException, TokenException, UnpluggedTokenException {
        try {
            // Closes only the token session; unlike close(), it leaves the HidDevice open.
            token.close();
        } catch (FiscalTokenException ex) {
            throw new TokenException(ex, ex.getCode());
        } catch (DeviceNotConnectedException ex) {
            throw new UnpluggedTokenException(ex);
        }
    }

    @Override
    public void changePinCode(String pinCode) throws TokenException, IOException, UnpluggedTokenException {
        // The new PIN is passed to the token unchecked, unlike the length checks done before
        // authorization.
        try {
            token.changePin(pinCode);
        } catch (FiscalTokenException ex) {
            throw new TokenException(ex, ex.getCode());
        } catch (DeviceNotConnectedException ex) {
            throw new UnpluggedTokenException(ex);
        }
    }

    @Override
    public void setLabel(final String label) throws IOException, UnpluggedTokenException, TokenException {
        if (label == null) {
            throw new IllegalArgumentException("Label can't be null");
        }
        try {
            // getBytes() uses the platform default charset, so the bytes sent for non-ASCII labels
            // depend on the JVM's encoding setting.
            token.setLabel(label.getBytes());
        } catch (FiscalTokenException ex) {
            throw new TokenException(ex, ex.getCode());
        } catch (DeviceNotConnectedException ex) {
            throw new UnpluggedTokenException(ex);
        }
    }

    @Override
    public void openShift(final long unp,
            final long cashRegisterId,
            final Date date,
            final List<TokenCurrencyRate> currencyRates) throws IOException, UnpluggedTokenException, TokenException {
        // Both identifiers must pass TokenUtil's unsigned-int check and then equal the values
        // parsed from the registration info read at construction. A mismatch throws
        // IllegalStateException before any device call, so a shift can only be opened for the
        // register and UNP the token is registered to.
        checkUnsignedInt(unp, "unp");
        checkUnsignedInt(cashRegisterId, "cashRegisterId");
        long tokenUnp = getTokenUnp();
        long tokenCashRegisterId = getTokenCashRegisterId();
        if (unp != tokenUnp) {
            throw new IllegalStateException("unp does not match token info attribute");
        }
        if (cashRegisterId != tokenCashRegisterId) {
            throw new IllegalStateException("cashRegisterId does not match token info attribute");
        }
        try {
            List<BinaryCurrencyRate> rates = new ArrayList<BinaryCurrencyRate>();
            // currencyRates must not be null because the loop dereferences it, while an empty list
            // opens the shift with no rates. Each rate field is encoded into its own byte array
            // because BinaryCurrencyRate takes the four encoded fields separately.
            for (TokenCurrencyRate r : currencyRates) {
                ByteArrayOutputStream pCurrency = new ByteArrayOutputStream();
                ByteArrayOutputStream pUnscaledValue = new ByteArrayOutputStream();
                ByteArrayOutputStream pScale = new ByteArrayOutputStream();
                ByteArrayOutputStream pUnits = new ByteArrayOutputStream();
                new BinaryWriter(pCurrency).writeCurrency(r.getCurrency());
                new BinaryWriter(pUnscaledValue).writeInt(r.getUnscaledValue());
                new BinaryWriter(pScale).writeInt(r.getScale());
                new BinaryWriter(pUnits).writeInt(r.getUnits());
                rates.add(new BinaryCurrencyRate(pCurrency.toByteArray(), pUnscaledValue.toByteArray(), pScale.toByteArray(), pUnits.toByteArray()));
            }
            ByteArrayOutputStream pUnp = new ByteArrayOutputStream();
            ByteArrayOutputStream pCashRegisterId = new ByteArrayOutputStream();
            ByteArrayOutputStream pDate = new ByteArrayOutputStream();
            // The UNP, register id and date are likewise each encoded into a separate array, as
            // OpenShiftParam expects.
            new BinaryWriter(pUnp).writeInt(unp);
            new BinaryWriter(pCashRegisterId).writeInt(cashRegisterId);
            new BinaryWriter(pDate).writeDate(date);
            token.openShift(new OpenShiftParam(
                    pUnp.toByteArray(), pCashRegisterId.toByteArray(), pDate.toByteArray(), rates));
        } catch (FiscalTokenException ex) {
            throw new TokenException(ex, ex.getCode());
        } catch (DeviceNotConnectedException ex) {
            throw new UnpluggedTokenException(ex);
        }
    }

    @Override
    public TokenCurrencyRate getCurrencyRate(final String currency) throws IOException, UnpluggedTokenException, TokenException {
        if (currency == null || currency.isEmpty()) {
            throw new IllegalArgumentException("currency can't be empty");
        }
        try {
            // The currency is encoded the same way openShift encodes it, and each returned field
            // is decoded with a fresh BinaryReader. The currency text in the result comes from the
            // token's bytes read with the default charset, not from the argument.
            ByteArrayOutputStream pCurrency = new ByteArrayOutputStream();
            new BinaryWriter(pCurrency).writeCurrency(currency);
            BinaryCurrencyRate br = token.getRate(pCurrency.toByteArray());
            long unscaledValue = new BinaryReader(new ByteArrayInputStream(br.getUnscaledValue())).nextInt();
            long scale = new BinaryReader(new ByteArrayInputStream(br.getScale())).nextInt();
            long units = new BinaryReader(new ByteArrayInputStream(br.getUnits())).nextInt();
            return new TokenCurrencyRate(new String(br.getCurrency()), unscaledValue, scale, units);
        } catch (FiscalTokenException ex) {
            throw new TokenException(ex, ex.getCode());
        } catch (DeviceNotConnectedException ex) {
            throw new UnpluggedTokenException(ex);
        }
    }

    @Override
    public ZReport closeShift(final Date date) throws IOException, UnpluggedTokenException, TokenException {
        // CloseShiftCmd runs through call(), which applies the standard exception translation, and
        // its ZReport is returned as produced.
        return call(new CloseShiftCmd(date));
    }

    @Override
    public String registerCheque(final Cheque cheque) throws IOException, UnpluggedTokenException, TokenException {
        // Only objects produced by the create methods below are ChequeWriter instances, so any
        // other Cheque implementation is rejected. The writing itself happens inside the writer,
        // which received the token when it was created.
        if (!(cheque instanceof ChequeWriter)) {
            throw new IllegalArgumentException("Invalid cheque");
        }
        return ((ChequeWriter) cheque).write();
    }

    @Override
    public Deposit createDeposit(Cheque.Header header) throws IOException, UnpluggedTokenException, TokenException {
        // Each create method builds a writer bound to the token, plus a DocumentHeader with a
        // fixed type code and the register id from the registration info: 0 sale, 1 deposit, 2
        // withdraw, 3 money back, 4 rollback. Parsing the register id can fail here with
        // TokenUtil's error.
        return new DepositChequeWriter(token).addHeader(new DocumentHeader(1, getTokenCashRegisterId(), header));
    }

    @Override
    public Withdraw createWithdraw(Cheque.Header header) throws IOException, UnpluggedTokenException, TokenException {
        return new WithdrawChequeWriter(token).addHeader(new DocumentHeader(2, getTokenCashRegisterId(), header));
    }

    @Override
    public Rollback createRollback(Cheque.Header header) throws IOException, UnpluggedTokenException, TokenException {
        return new RollbackChequeWriter(token).addHeader(new DocumentHeader(4, getTokenCashRegisterId(), header));
    }

    @Override
    public MoneyBack createMoneyBack(Cheque.Header header) throws IOException, UnpluggedTokenException, TokenException {
        return new MoneyBackChequeWriter(token).addHeader(new DocumentHeader(3, getTokenCashRegisterId(), header));
    }

    @Override
    public Sale createSale(Cheque.Header header) throws IOException, UnpluggedTokenException, TokenException {
        return new SaleChequeWriter(token).addHeader(new DocumentHeader(0, getTokenCashRegisterId(), header));
    }

    @Override
    public XReport getXReport() throws IOException, UnpluggedTokenException, TokenException {
        // XReportCmd goes through call() for the same exception translation as closeShift.
        return call(new XReportCmd());
    }

    @Override
    public Enumeration<FiscalDocument> getFiscalDocuments() throws IOException, UnpluggedTokenException, TokenException {
        try {
            List<FiscalDocument> documents = new ArrayList<FiscalDocument>();
            // The certificate is fetched lazily on the first document, so an empty queue makes no
            // certificate request and yields an empty enumeration, and all documents share that
            // one info. Results are collected into a list first, so iterating the returned
            // enumeration makes no further device calls.
            Enumeration<ITokenDocument> docs = tokenQueue.getDocuments();
            HidFiscalTokenInfo info = null;
            while (docs.hasMoreElements()) {
                if (info == null) {
                    info = HidFiscalTokenInfo.createFrom(token.getCertificate());
                }
                ITokenDocument document = docs.nextElement();
                documents.add(new TokenDocumentFacade(createCashDoc(info, document)));
            }
            return Collections.enumeration(documents);
        } catch (FiscalTokenException ex) {
            throw new TokenException(ex, ex.getCode());
        } catch (DeviceNotConnectedException ex) {
            throw new UnpluggedTokenException(ex);
        }
    }

    @Override
    public List<FiscalDocument> getFiscalDocuments(int maxCount) throws IOException, UnpluggedTokenException, TokenException {
        try {
            List<FiscalDocument> documents = new ArrayList<FiscalDocument>();
            // Same as the enumeration variant but bounded by maxCount, which is passed to the
            // queue untouched; the list built here is returned directly.
            List<ITokenDocument> docs = tokenQueue.getDocuments(maxCount);
            HidFiscalTokenInfo info = null;
            for (ITokenDocument document : docs) {
                if (info == null) {
                    info = HidFiscalTokenInfo.createFrom(token.getCertificate());
                }
                documents.add(new TokenDocumentFacade(createCashDoc(info, document)));
            }
            return documents;
        } catch (FiscalTokenException ex) {
            throw new TokenException(ex, ex.getCode());
        } catch (DeviceNotConnectedException ex) {
            throw new UnpluggedTokenException(ex);
        }
    }

    /**
     * Assembles the DTO for the server. The body and the CMS signature value are Base64 of the
     * token's raw bytes, and the certificate comes from the shared info. The DocId pairs the
     * token's counter with its binary id rendered as hex. UNP and serial number are taken from the
     * certificate-derived info, not from registrationInfo.
     */
    private CashDoc createCashDoc(HidFiscalTokenInfo info, ITokenDocument document) throws FiscalTokenException, DeviceNotConnectedException, TokenException {
        BasicCashDoc basicCashDoc = createDocument(document);
        long counter = document.getCounter();
        Signature signature = new Signature();
        signature.setType(SignatureType.Cms);
        signature.setValue(Base64.encodeBase64ToString(document.getSign()));
        signature.setCertificate(Base64.encodeBase64ToString(info.getCertificate()));
        basicCashDoc.setBody(Base64.encodeBase64ToString(document.getDocument()));
        basicCashDoc.setSignature(signature);
        DocId docId = new DocId();
        docId.setCounter(counter);
        docId.setUniqueId(bytesToHex(document.getId()));
        return new CashDoc(docId, info.getUnp(), info.getSerialNumber(), basicCashDoc);
    }

    /**
     * Создаёт экземпляр DTO-объекта документа
     * BasicCashDoc на основе cash doc из токена
     *
     * @param doc документ из токена
     * @return соответствующий ему DTO-объект
     */
    private BasicCashDoc createDocument(final ITokenDocument doc) {
        return new BasicCashDocFactory().create(doc);
    }

    @Override
    public boolean acceptTicket(final FiscalDocumentTicket ticket) throws IOException, UnpluggedTokenException, TokenException {
        try {
            // Only ClientTicketFacade tickets carry the server Ticket used here. The type check
            // throws IllegalArgumentException inside the try, but neither catch handles it, so it
            // reaches the caller unchanged.
            if (!(ticket instanceof ClientTicketFacade)) {
                throw new IllegalArgumentException("Invalid ticket type");
            }
            ClientTicketFacade ticketFacade = (ClientTicketFacade) ticket;
            Ticket serverTicket = ticketFacade.getTicket();
            // The server body and signature value are Base64-decoded into final locals so the
            // anonymous ITokenDocumentTicket can return them to tokenQueue.remove. The method
            // returns true whenever remove completes, and failures surface only as exceptions.
            final byte[] request = Base64.decodeBase64(serverTicket.getBody());
            final byte[] sign = Base64.decodeBase64(serverTicket.getSignature().getValue());

            tokenQueue.remove(new ITokenDocumentTicket() {
                @Override
                public byte[] getRequest() {
                    return request;
                }

                @Override
                public byte[] getSign() {
                    return sign;
                }
            });
            return true;
        } catch (FiscalTokenException ex) {
            throw new TokenException(ex, ex.getCode());
        } catch (DeviceNotConnectedException ex) {
            throw new UnpluggedTokenException(ex);
        }
    }

    @Override
    public long getNextChequeNumber() throws IOException, UnpluggedTokenException, TokenException {
        try {
            return token.getNextChequeNumber();
        } catch (FiscalTokenException ex) {
            throw new TokenException(ex, ex.getCode());
        } catch (DeviceNotConnectedException ex) {
            throw new UnpluggedTokenException(ex);
        }
    }

    @Override
    public List<Amount> getIncomeBalance() throws IOException, UnpluggedTokenException, TokenException {
        List<Amount> result = new ArrayList<Amount>();
        List<BinaryAmount> balanceList;
        try {
            // Only the device call sits inside the try, so errors from BinaryReader while decoding
            // propagate untranslated. Each BinaryAmount yields an Amount whose currency is the
            // token's bytes read with the default charset and whose value is decoded by nextSum.
            balanceList = token.getBalance();
        } catch (FiscalTokenException ex) {
            throw new TokenException(ex, ex.getCode());
        } catch (DeviceNotConnectedException ex) {
            throw new UnpluggedTokenException(ex);
        }
        for (BinaryAmount ba : balanceList) {
            String currency = new String(ba.getCurrency());
            BigDecimal value = new BinaryReader(new ByteArrayInputStream(ba.getValue())).nextSum();
            result.add(new Amount(value, currency));
        }
        return result;
    }

    @Override
    public Amount getCashIn(final String currency) throws IOException, UnpluggedTokenException, TokenException {
        if (currency == null || currency.isEmpty()) {
            throw new IllegalArgumentException("currency can't be empty");
        }
        // Encoding happens before the try, so errors from it are not translated. The returned
        // Amount is labelled with the caller's currency string rather than any currency reported
        // by the token.
        ByteArrayOutputStream pCurrency = new ByteArrayOutputStream();
        new BinaryWriter(pCurrency).writeCurrency(currency);
        try {
            byte[] ba = token.getCashIn(pCurrency.toByteArray());
            BigDecimal value = new BinaryReader(new ByteArrayInputStream(ba)).nextSum();
            return new Amount(value, currency);
        } catch (FiscalTokenException ex) {
            throw new TokenException(ex, ex.getCode());
        } catch (DeviceNotConnectedException ex) {
            throw new UnpluggedTokenException(ex);
        }
    }

    @Override
    public SignedEvent signEvent(final DeviceEvent event) throws IOException, UnpluggedTokenException, TokenException {
        try {
            // The event is serialised to canonical JSON and signed as its UTF-8 bytes. The
            // certificate attached comes from a second getTokenInfo call, and the signature type
            // is recorded as the string value of Cms.
            String deviceEventJson = JsonCanonizationRupHelper.createJson(event);
            SignResult signValue = token.sign(deviceEventJson.getBytes("UTF-8"));
            return new SignedEvent(event,
                    new SignedEvent.Signature(SignatureType.Cms.toValue(),
                            Base64.encodeBase64ToString(signValue.getSign()),
                            Base64.encodeBase64ToString(token.getTokenInfo().getCertificate())));
        } catch (FiscalTokenException ex) {
            throw new TokenException(ex, ex.getCode());
        } catch (DeviceNotConnectedException ex) {
            throw new UnpluggedTokenException(ex);
        }
    }

    @Override
    public byte[] sign(byte[] bytes) throws TokenException, UnpluggedTokenException, IOException {
        try {
            // Returns only the signature bytes taken from the SignResult.
            return token.sign(bytes).getSign();
        } catch (FiscalTokenException ex) {
            throw new TokenException(ex, ex.getCode());
        } catch (DeviceNotConnectedException ex) {
            throw new UnpluggedTokenException(ex);
        }
    }

    @Override
    public long getSignCounter() throws TokenException, UnpluggedTokenException, IOException {
        try {
            return token.getSignCounter();
        } catch (FiscalTokenException ex) {
            throw new TokenException(ex, ex.getCode());
        } catch (DeviceNotConnectedException ex) {
            throw new UnpluggedTokenException(ex);
        }
    }

    @Override
    public void close() throws IOException, TokenException, UnpluggedTokenException {
        // When token.close throws one of these three types, the error is held rather than thrown,
        // so device.close is still attempted. Only one of the three can be set, since they come
        // from a single call, and it is rethrown after the device has been closed.
        FiscalTokenException fiscalError = null;
        DeviceNotConnectedException connectionError = null;
        IOException ioError = null;
        try {
            token.close();
        } catch (FiscalTokenException ex) {
            fiscalError = ex;
        } catch (DeviceNotConnectedException ex) {
            connectionError = ex;
        } catch (IOException ex) {
            ioError = ex;
        }
        try {
            device.close();
        } catch (Exception ex) {
            // ignore it
        }
        if (fiscalError != null) {
            throw new TokenException(fiscalError, fiscalError.getCode());
        }
        if (connectionError != null) {
            throw new UnpluggedTokenException(connectionError);
        }
        if (ioError != null) {
            throw ioError;
        }
    }

    @Override
    public void registerSalesCorrection(final BigDecimal sum) throws IOException, TokenException, UnpluggedTokenException {
        if (sum == null) {
            // A null sum is rejected before encoding; the value encoded by writeSum is the only
            // parameter sent to the token.
            throw new IllegalArgumentException("Сумма коррекции не установлена");
        }
        ByteArrayOutputStream pSum = new ByteArrayOutputStream();
        new BinaryWriter(pSum).writeSum(sum);
        try {
            token.registerSaleCorrection(pSum.toByteArray());
        } catch (FiscalTokenException ex) {
            throw new TokenException(ex, ex.getCode());
        } catch (DeviceNotConnectedException ex) {
            throw new UnpluggedTokenException(ex);
        }
    }

    @Override
    public void registerSalesCancellation(final Amount amount,
                                          final int correctionsCount,
                                          final BigDecimal correctionsSum) throws IOException, TokenException, UnpluggedTokenException {
        if (amount == null) {
            throw new IllegalArgumentException("Сумма отмены не установлена");
        }
        try {
            ByteArrayOutputStream pCurrency = new ByteArrayOutputStream();
            ByteArrayOutputStream pValue = new ByteArrayOutputStream();
            ByteArrayOutputStream pCorrectionsCount = new ByteArrayOutputStream();
            ByteArrayOutputStream pSum = new ByteArrayOutputStream();
            new BinaryWriter(pCurrency).writeCurrency(amount.getCurrency());
            new BinaryWriter(pValue).writeSum(amount.getValue());
            // correctionsCount is written as a short, and a null correctionsSum is encoded as
            // zero. For example, (amount, 0, null) sends the amount together with a zero count and
            // a zero sum.
            new BinaryWriter(pCorrectionsCount).writeShort(correctionsCount);
            new BinaryWriter(pSum).writeSum(correctionsSum != null ? correctionsSum : BigDecimal.ZERO);
            CancellationParam cancellationParam = new CancellationParam(
                    new BinaryAmount(pCurrency.toByteArray(), pValue.toByteArray()),
                    pCorrectionsCount.toByteArray(),
                    pSum.toByteArray());
            token.registerSaleCancellation(cancellationParam);
        } catch (FiscalTokenException ex) {
            throw new TokenException(ex, ex.getCode());
        } catch (DeviceNotConnectedException ex) {
            throw new UnpluggedTokenException(ex);
        }
    }

    @Override
    public TimeSync generateTimeSyncRequest() throws IOException, TokenException, UnpluggedTokenException {
        try {
            // The token produces the sync document and its signature. The local tokenInfo shadows
            // the field of the same name; here it is the certificate-derived info that supplies
            // the certificate and serial number. The request uses content type "sync", with body
            // and signature Base64-encoded as in createCashDoc.
            TimeSyncData timeSyncData = token.generateTimeSync();
            HidFiscalTokenInfo tokenInfo = HidFiscalTokenInfo.createFrom(token.getCertificate());
            String body = Base64.encodeBase64ToString(timeSyncData.getDocument());
            Signature signature = new Signature();
            signature.setType(SignatureType.Cms);
            signature.setValue(Base64.encodeBase64ToString(timeSyncData.getSign()));
            signature.setCertificate(Base64.encodeBase64ToString(tokenInfo.getCertificate()));

            return new TokenTimeSyncFacade(new TimeSyncRequest(
                    tokenInfo.getSerialNumber(),
                    new TimeSyncRequest.Content("sync", body, signature)));
        } catch (FiscalTokenException ex) {
            throw new TokenException(ex, ex.getCode());
        } catch (DeviceNotConnectedException ex) {
            throw new UnpluggedTokenException(ex);
        }
    }

    @Override
    public boolean acceptTimeSyncTicket(final TimeSyncTicket t) throws IOException, TokenException, UnpluggedTokenException {
        try {
            // Only ClientTimeSyncTicketFacade tickets are accepted. The payload body and signature
            // are Base64-decoded back into TimeSyncData, the same shape generateTimeSyncRequest
            // produced, and passed to acceptTimeSync. True is returned whenever that call
            // completes.
            if (!(t instanceof ClientTimeSyncTicketFacade)) {
                throw new IllegalArgumentException("Invalid ticket type");
            }
            ClientTimeSyncTicketFacade ticket = (ClientTimeSyncTicketFacade) t;
            token.acceptTimeSync(new TimeSyncData(
                    Base64.decodeBase64(ticket.getPayload().getBody()),
                    Base64.decodeBase64(ticket.getPayload().getSignature().getValue()))
            );
            return true;
        } catch (FiscalTokenException ex) {
            throw new TokenException(ex, ex.getCode());
        } catch (DeviceNotConnectedException ex) {
            throw new UnpluggedTokenException(ex);
        }
    }

    /**
     * Parses the device id from the cached registration info with TokenUtil's unsigned-int rule,
     * labelling errors as cashRegisterId. openShift and every create method call it.
     */
    long getTokenCashRegisterId() {
        return stringToUnsignedInt(registrationInfo.getDeviceId(), "cashRegisterId");
    }

    /**
     * Same parsing for the UNP, labelled unp; openShift is its only caller here.
     */
    private long getTokenUnp() {
        return stringToUnsignedInt(registrationInfo.getUnp(), "unp");
    }

    /**
     * Runs a TokenCmd against the token under the standard exception translation; closeShift and
     * getXReport are the callers here.
     */
    private <T> T call(final TokenCmd<T> cmd) throws IOException, TokenException, UnpluggedTokenException {
        try {
            return cmd.execute(token);
        } catch (FiscalTokenException ex) {
            throw new TokenException(ex, ex.getCode());
        } catch (DeviceNotConnectedException ex) {
            throw new UnpluggedTokenException(ex);
        }
    }


    /**
     * Non-static inner adapter exposing IHidFiscalTokenInfo through the cash desk interface; its
     * constructor is private, so only the enclosing class creates it. Each getter delegates
     * directly to the wrapped info.
     */
    class TokenRegistrationInfo implements by.peltelin.softwarecashdesk.fiscaltoken.TokenRegistrationInfo {

        private IHidFiscalTokenInfo info;

        private TokenRegistrationInfo(IHidFiscalTokenInfo info) {
            this.info = info;
        }

        @Override
        public String getOrganizationName() {
            return info.getOrganizationName();
        }

        @Override
        public String getUnp() {
            return info.getUnp();
        }

        @Override
        public String getDeviceId() {
            return info.getDeviceId();
        }

        @Override
        public byte[] getCertificate() {
            return info.getCertificate();
        }

        @Override
        public boolean isRegistered() {
            // Registration counts as valid while the current clock lies within the
            // notBefore–notAfter window, ends included, because before() and after() are strict: a
            // now equal to either bound returns true. For example, with notAfter at midnight, a
            // check one millisecond later returns false.
            Date now = new Date();
            Date notBefore = info.getNotBefore();
            Date notAfter = info.getNotAfter();
            if (now.before(notBefore)) {
                return false;
            }
            if (now.after(notAfter)) {
                return false;
            }
            return true;
        }
    }
}
