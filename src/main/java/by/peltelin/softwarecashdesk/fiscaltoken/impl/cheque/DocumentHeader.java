/*
 * Holds the fields of a cheque header together with the document type and cash register id, and
 * turns them into the byte record that the cheque writers pass to the token's addChequeHeader.
 */
package by.peltelin.softwarecashdesk.fiscaltoken.impl.cheque;

import by.peltelin.softwarecashdesk.fiscaltoken.cheque.Cheque;
import by.peltelin.softwarecashdesk.fiscaltoken.impl.cheque.binary.BinaryWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class DocumentHeader {

    private final int type;
    private final long cashRegisterId;
    private final Cheque.Header header;


    public DocumentHeader(int type, long cashRegisterId, Cheque.Header header) {
        this.type = type;
        this.cashRegisterId = cashRegisterId;
        this.header = header;
    }


    public Cheque.Header getHeader() {
        return header;
    }

    public byte[] toByteArray() throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        write(new BinaryWriter(stream));
        return stream.toByteArray();
    }


    /**
     * Field order is the record layout: type, cash register id, cashier id, document number, date,
     * currency; reordering these lines changes the bytes the token receives.
     */
    private void write(BinaryWriter bw) throws IOException {
        bw.writeType(type);
        bw.writeInt(cashRegisterId);
        bw.writeCashierId(header.getCashierId());
        bw.writeInt(header.getNumber());
        bw.writeDate(header.getDate());
        bw.writeCurrency(header.getCurrency());
    }

}
