package by.peltelin.softwarecashdesk.fiscaltoken.impl.cheque;

import by.peltelin.fiscal.hidapi.shared.DeviceNotConnectedException;
import by.peltelin.fiscal.hidapi.token.FiscalTokenException;
import by.peltelin.fiscal.hidapi.token.IHidFiscalToken;
import by.peltelin.softwarecashdesk.fiscaltoken.TokenException;
import by.peltelin.softwarecashdesk.fiscaltoken.UnpluggedTokenException;
import by.peltelin.softwarecashdesk.fiscaltoken.cheque.Cheque;
import by.peltelin.softwarecashdesk.fiscaltoken.cheque.Withdraw;
import by.peltelin.softwarecashdesk.fiscaltoken.impl.cheque.binary.BinaryWriter;
import by.peltelin.softwarecashdesk.util.TokenUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Same shape as the deposit writer: the header goes to the token at once, and the totals only in
 * write().
 */
public final class WithdrawChequeWriter implements Withdraw, ChequeWriter {

    /**
     * Filler length passed to writeEmpty after the sum: 4 * 3 = 12.
     */
    private static final int RESERVED_LENGTH = 4 * 3;

    private final IHidFiscalToken token;
    private Cheque.Header header;
    private Totals totals;


    public WithdrawChequeWriter(IHidFiscalToken token) {
        this.token = token;
    }


    @Override
    public Totals getTotals() {
        return totals;
    }

    @Override
    public void setTotals(Totals totals) throws IOException, UnpluggedTokenException, TokenException {
        if (totals == null) {
            throw new IllegalArgumentException("totals cannot be null");
        }
        this.totals = totals;
    }

    @Override
    public Cheque.Header getHeader() {
        return header;
    }

    /**
     * The header field changes only after the token accepts the bytes. Token errors keep their
     * code, and a disconnected device becomes UnpluggedTokenException.
     */
    public WithdrawChequeWriter addHeader(DocumentHeader documentHeader) throws IOException, UnpluggedTokenException, TokenException {
        if (documentHeader == null) {
            throw new IllegalArgumentException("documentHeader cannot be null");
        }
        try {
            token.addChequeHeader(documentHeader.toByteArray());
        } catch (FiscalTokenException e) {
            throw new TokenException(e, e.getCode());
        } catch (DeviceNotConnectedException e) {
            throw new UnpluggedTokenException(e);
        }
        header = documentHeader.getHeader();
        return this;
    }


    @Override
    public String write() throws IOException, UnpluggedTokenException, TokenException {
        // setTotals must have been called first.
        TokenUtil.checkNotNull(totals, "totals");
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        BinaryWriter bw = new BinaryWriter(stream);
        // The record is the sum followed by the filler; keep this order.
        bw.writeSum(totals.getSum());
        bw.writeEmpty(RESERVED_LENGTH);
        try {
            return TokenUtil.bytesToHex(token.addChequeTotals(stream.toByteArray()));
        } catch (FiscalTokenException e) {
            throw new TokenException(e, e.getCode());
        } catch (DeviceNotConnectedException e) {
            throw new UnpluggedTokenException(e);
        }
    }

}
