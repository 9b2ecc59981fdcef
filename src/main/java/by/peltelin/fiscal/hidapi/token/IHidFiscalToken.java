/*
 * Declares the operations a caller can run on a connected fiscal token: opening and closing
 * shifts, building cheques, reports, balances and rates, signing documents, PIN handling, labels,
 * sale corrections and cancellations, and time synchronisation. It extends IHidFiscalTokenQueue,
 * so the same object also exposes the stored document queue. Every method may throw IOException,
 * FiscalTokenException and DeviceNotConnectedException, and authorize adds the PIN and message
 * errors.
 */
package by.peltelin.fiscal.hidapi.token;

import by.peltelin.crypto.avcj.bake.IllegalMesssageException;
import by.peltelin.crypto.avcj.bake.IncorrectPinException;
import by.peltelin.fiscal.hidapi.shared.DeviceNotConnectedException;
import by.peltelin.fiscal.hidapi.token.param.BinaryAmount;
import by.peltelin.fiscal.hidapi.token.param.BinaryCurrencyRate;
import by.peltelin.fiscal.hidapi.token.param.CancellationParam;
import by.peltelin.fiscal.hidapi.token.param.DeviceAttributes;
import by.peltelin.fiscal.hidapi.token.param.OpenShiftParam;
import by.peltelin.fiscal.hidapi.token.param.TimeSyncData;

import java.io.IOException;
import java.util.List;

public interface IHidFiscalToken extends IHidFiscalTokenQueue {
    byte[] fic() throws IOException, FiscalTokenException, DeviceNotConnectedException;

    DeviceAttributes getAttributes() throws IOException, DeviceNotConnectedException, FiscalTokenException;

    boolean isShiftOpened() throws IOException, FiscalTokenException, DeviceNotConnectedException;

    void openShift(OpenShiftParam param) throws IOException, FiscalTokenException, DeviceNotConnectedException;

    /**
     * Both shift-closing variants take the date as raw bytes and return an ITokenDocument, the
     * same type the queue hands out.
     */
    ITokenDocument closeShift(byte[] date) throws IOException, FiscalTokenException, DeviceNotConnectedException;

    ITokenDocument closeShiftEx(byte[] date) throws IOException, FiscalTokenException, DeviceNotConnectedException;

    long getNextChequeNumber() throws IOException, FiscalTokenException, DeviceNotConnectedException;

    byte[] getLastChequeId() throws IOException, FiscalTokenException, DeviceNotConnectedException;

    void addChequeHeader(byte[] cheque) throws IOException, FiscalTokenException, DeviceNotConnectedException;

    void addChequeBody(byte[] cheque) throws IOException, FiscalTokenException, DeviceNotConnectedException;

    /**
     * Of the three cheque calls, only addChequeTotals returns bytes; header and body return
     * nothing.
     */
    byte[] addChequeTotals(byte[] cheque) throws IOException, FiscalTokenException, DeviceNotConnectedException;

    byte[] xReport() throws IOException, FiscalTokenException, DeviceNotConnectedException;

    byte[] xReportEx() throws IOException, FiscalTokenException, DeviceNotConnectedException;

    /**
     * Raw certificate bytes. IHidFiscalTokenInfo from getTokenInfo also carries certificate bytes
     * alongside its parsed fields.
     */
    byte[] getCertificate() throws IOException, FiscalTokenException, DeviceNotConnectedException;

    IHidFiscalTokenInfo getTokenInfo() throws IOException, FiscalTokenException, DeviceNotConnectedException;

    void close() throws IOException, FiscalTokenException, DeviceNotConnectedException;

    /**
     * role and pinCode match the two fields of ITokenSession.Authorizible. A wrong PIN is reported
     * as IncorrectPinException rather than FiscalTokenException.
     */
    void authorize(int role, String pinCode) throws IOException, FiscalTokenException, DeviceNotConnectedException, IncorrectPinException, IllegalMesssageException ;

    void changePin(String pinCode) throws IOException, FiscalTokenException, DeviceNotConnectedException;

    List<BinaryAmount> getBalance() throws IOException, FiscalTokenException, DeviceNotConnectedException;

    List<BinaryAmount> getOutcomeBalance() throws IOException, FiscalTokenException, DeviceNotConnectedException;

    byte[] getCashIn(byte[] currency) throws IOException, FiscalTokenException, DeviceNotConnectedException;

    BinaryCurrencyRate getRate(byte[] currency) throws IOException, FiscalTokenException, DeviceNotConnectedException;

    /**
     * SignResult pairs the signature with a counter; getSignCounter reads a counter value on its
     * own.
     */
    SignResult sign(byte[] document) throws IOException, FiscalTokenException, DeviceNotConnectedException;

    long getSignCounter() throws IOException, FiscalTokenException, DeviceNotConnectedException;

    void setLabel(byte[] label) throws IOException, FiscalTokenException, DeviceNotConnectedException;

    void registerSaleCorrection(byte[] correction) throws IOException, FiscalTokenException, DeviceNotConnectedException;

    void registerSaleCancellation(CancellationParam cancellation) throws IOException, FiscalTokenException, DeviceNotConnectedException;

    /**
     * TimeSyncData is both produced by generateTimeSync and consumed by acceptTimeSync.
     */
    TimeSyncData generateTimeSync() throws IOException, FiscalTokenException, DeviceNotConnectedException;

    void acceptTimeSync(TimeSyncData data) throws IOException, FiscalTokenException, DeviceNotConnectedException;
}
