/*
 * Builds a sale cheque on the fiscal token. addHeader sends the header record, each addItem sends
 * one body record and then remembers the item, and write sends one totals record built from the
 * stored subtotals and totals and returns the token's reply as a hex string. Subtotals and totals
 * are only stored locally, so both must be set before write. The header and item list change only
 * after the token accepts the matching record, and token errors map to TokenException with its
 * code or to UnpluggedTokenException.
 */
package by.peltelin.softwarecashdesk.fiscaltoken.impl.cheque;

import by.peltelin.fiscal.hidapi.shared.DeviceNotConnectedException;
import by.peltelin.fiscal.hidapi.token.FiscalTokenException;
import by.peltelin.fiscal.hidapi.token.IHidFiscalToken;
import by.peltelin.softwarecashdesk.fiscaltoken.TokenException;
import by.peltelin.softwarecashdesk.fiscaltoken.UnpluggedTokenException;
import by.peltelin.softwarecashdesk.fiscaltoken.cheque.Cheque;
import by.peltelin.softwarecashdesk.fiscaltoken.cheque.Sale;
import by.peltelin.softwarecashdesk.fiscaltoken.impl.cheque.binary.BinaryWriter;
import by.peltelin.softwarecashdesk.util.TokenUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SaleChequeWriter implements Sale, ChequeWriter {

    /**
     * Size of the trailing reserved block in the totals record: 3 * 2 = 6.
     */
    private static final int RESERVED_LENGTH = 3 * 2;

    private final IHidFiscalToken token;
    private Cheque.Header header;
    /**
     * Holds items in the order the token accepted them; a rejected item is never added.
     */
    private List<Item> items = new ArrayList<Item>();
    private SubTotals subTotals;
    private Totals totals;


    public SaleChequeWriter(IHidFiscalToken token) {
        this.token = token;
    }


    @Override
    public Cheque.Header getHeader() {
        return header;
    }

    /**
     * Returns this for chaining; the header is updated only if the token call succeeds.
     */
    public SaleChequeWriter addHeader(DocumentHeader documentHeader) throws IOException, UnpluggedTokenException, TokenException {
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
    public SubTotals getSubTotals() {
        return subTotals;
    }

    @Override
    public void setSubTotals(SubTotals subTotals) throws IOException, UnpluggedTokenException {
        if (subTotals == null) {
            throw new IllegalArgumentException("subTotals cannot be null");
        }
        this.subTotals = subTotals;
    }

    /**
     * Read-only view over the live list, so callers see later additions but cannot change it.
     */
    @Override
    public List<Item> getItems() {
        return Collections.unmodifiableList(items);
    }

    /**
     * Body layout is BCD-packed type and id, quantity, item sum, then discount; the item joins the
     * list only after addChequeBody succeeds.
     */
    @Override
    public void addItem(Item item) throws IOException, UnpluggedTokenException, TokenException {
        if (item == null) {
            throw new IllegalArgumentException("item cannot be null");
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        BinaryWriter bw = new BinaryWriter(stream);
        bw.writeBcd(item.getInfo().getType(), item.getInfo().getId());
        bw.writeQuantity(item.getInfo().getQuantity());
        bw.writeSum(item.getSum());
        bw.writeSum(item.getDiscount());
        try {
            token.addChequeBody(stream.toByteArray());
        } catch (FiscalTokenException e) {
            throw new TokenException(e, e.getCode());
        } catch (DeviceNotConnectedException e) {
            throw new UnpluggedTokenException(e);
        }
        items.add(item);
    }


    @Override
    public String write() throws IOException, UnpluggedTokenException, TokenException {
        // Both subtotals and totals are checked before anything is built or sent.
        TokenUtil.checkNotNull(subTotals, "subTotals");
        TokenUtil.checkNotNull(totals, "totals");
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        BinaryWriter bw = new BinaryWriter(stream);
        // Totals layout is subtotal sum, subtotal discount, total sum, cashless, cash, other, then
        // 6 reserved at the end.
        bw.writeSum(subTotals.getSum());
        bw.writeSum(subTotals.getDiscount());
        bw.writeSum(totals.getSum());
        bw.writeSum(totals.getCashlessSum());
        bw.writeSum(totals.getCashSum());
        bw.writeSum(totals.getOtherSum());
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
