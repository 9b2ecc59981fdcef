/*
 * Closes the current shift on a fiscal token and decodes the Z-report the token returns. execute
 * encodes the closing date with BinaryWriter and passes those bytes to closeShift. parse then
 * reads the returned bytes field by field in a fixed order with BinaryReader. It builds a
 * ZReportFacade holding one ReportCounterFacade per currency block. The read order must match the
 * token's binary layout byte for byte. The layout is the same one XReportCmd reads, except that
 * here the report date is kept.
 */
package by.peltelin.softwarecashdesk.fiscaltoken.impl;

import by.peltelin.fiscal.hidapi.shared.DeviceNotConnectedException;
import by.peltelin.fiscal.hidapi.token.FiscalTokenException;
import by.peltelin.fiscal.hidapi.token.IHidFiscalToken;
import by.peltelin.fiscal.hidapi.token.ITokenDocument;
import by.peltelin.softwarecashdesk.fiscaltoken.cheque.ReportCounter;
import by.peltelin.softwarecashdesk.fiscaltoken.cheque.ZReport;
import by.peltelin.softwarecashdesk.fiscaltoken.impl.cheque.binary.BinaryReader;
import by.peltelin.softwarecashdesk.fiscaltoken.impl.cheque.binary.BinaryWriter;
import by.peltelin.softwarecashdesk.fiscaltoken.impl.facade.ReportCounterFacade;
import by.peltelin.softwarecashdesk.fiscaltoken.impl.facade.ZReportFacade;
import by.peltelin.softwarecashdesk.util.TokenUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class CloseShiftCmd implements TokenCmd<ZReport> {
    /**
     * Дата закрытия Z-отчета.
     */
    private final Date date;

    public CloseShiftCmd(Date date) {
        this.date = date;
    }

    @Override
    public ZReport execute(IHidFiscalToken token) throws IOException, FiscalTokenException, DeviceNotConnectedException {
        // The date is serialized into an in-memory buffer, so the token receives exactly the bytes
        // BinaryWriter.writeDate produces.
        ByteArrayOutputStream pDate = new ByteArrayOutputStream();
        new BinaryWriter(pDate).writeDate(date);

        ITokenDocument tokenDocument = token.closeShift(pDate.toByteArray());

        // A document with no bytes ends in an IllegalStateException that carries the returned id
        // in hex.
        if (tokenDocument.getDocument() != null) {
            return parse(tokenDocument);
        }

        throw new IllegalStateException("Z-отчет \"" + TokenUtil.bytesToHex(tokenDocument.getId()) + "\" не найден");
    }

    private ZReport parse(ITokenDocument tokenDocument) throws IOException {
        ByteArrayInputStream in = new ByteArrayInputStream(tokenDocument.getDocument());
        BinaryReader reader = new BinaryReader(in);

        // 0x14 is the same type code BasicCashDocFactory maps to a Z-report.
        reader.readAndCheckType(0x14);

        // Fields must be read strictly in this order, because each read advances the stream.
        // Reordering or dropping one shifts every later field.
        long unp = reader.nextInt();
        long cashRegisterId = reader.nextInt();
        Date shiftOpenDate = reader.nextDate();
        // This local shadows the date field. It holds the date stored in the report, not the date
        // that was sent.
        Date date = reader.nextDate();
        long number = reader.nextShort();
        long salesCount = reader.nextShort();
        long firstSaleNumber = reader.nextInt();
        long lastSaleNumber = reader.nextInt();

        // Gives the number of per-currency blocks that follow. A count of zero yields an empty
        // counter list. Each block is read in full before the next one.
        long reportCounter = reader.nextSize();
        List<ReportCounter> counters = new ArrayList<>();
        for (int i = 0; i < reportCounter; i++) {
            String currency = reader.nextCurrency();

            long saleCount = reader.nextShort();
            BigDecimal saleSum = reader.nextSum();
            BigDecimal saleCashlessSum = reader.nextSum();
            BigDecimal saleCashSum = reader.nextSum();

            long moneyBackCount = reader.nextShort();
            BigDecimal moneyBackSum = reader.nextSum();

            long depositCount = reader.nextShort();
            BigDecimal depositSum = reader.nextSum();

            long withdrawCount = reader.nextShort();
            BigDecimal withdrawSum = reader.nextSum();

            long cancelCount = reader.nextShort();
            BigDecimal cancelSum = reader.nextSum();

            long rollbackCount = reader.nextShort();
            BigDecimal rollbackSum = reader.nextSum();

            long correctionCount = reader.nextShort();
            BigDecimal correctionSum = reader.nextSum();

            // Arguments are passed positionally, so their order must match the ReportCounterFacade
            // constructor.
            counters.add(new ReportCounterFacade(
                    currency,
                    saleCount, saleSum, saleCashlessSum, saleCashSum,
                    moneyBackCount, moneyBackSum,
                    depositCount, depositSum,
                    withdrawCount, withdrawSum,
                    cancelCount, cancelSum,
                    rollbackCount, rollbackSum,
                    correctionCount, correctionSum
            ));
        }

        // The constructor takes cashRegisterId before unp, the reverse of the order in which they
        // were read.
        return new ZReportFacade(
                TokenUtil.bytesToHex(tokenDocument.getId()),
                cashRegisterId,
                unp,
                shiftOpenDate,
                date,
                number,
                salesCount, firstSaleNumber, lastSaleNumber,
                counters
        );
    }
}
