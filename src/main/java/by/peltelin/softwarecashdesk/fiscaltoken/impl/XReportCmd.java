/*
 * Requests an X-report from the fiscal token and decodes its bytes into an XReportFacade. It reads
 * the same binary layout and 0x14 type code as the Z-report in CloseShiftCmd. The difference is
 * that the report date bytes are skipped and no document id is kept. xReport returns the raw bytes
 * directly, so there is no document wrapper to unpack.
 */
package by.peltelin.softwarecashdesk.fiscaltoken.impl;

import by.peltelin.fiscal.hidapi.shared.DeviceNotConnectedException;
import by.peltelin.fiscal.hidapi.token.FiscalTokenException;
import by.peltelin.fiscal.hidapi.token.IHidFiscalToken;
import by.peltelin.softwarecashdesk.fiscaltoken.cheque.ReportCounter;
import by.peltelin.softwarecashdesk.fiscaltoken.cheque.XReport;
import by.peltelin.softwarecashdesk.fiscaltoken.impl.cheque.binary.BinaryReader;
import by.peltelin.softwarecashdesk.fiscaltoken.impl.facade.ReportCounterFacade;
import by.peltelin.softwarecashdesk.fiscaltoken.impl.facade.XReportFacade;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class XReportCmd implements TokenCmd<XReport> {

    @Override
    public XReport execute(IHidFiscalToken token) throws IOException, FiscalTokenException, DeviceNotConnectedException {
        return parse(token.xReport());
    }

    private XReport parse(byte[] document) throws IOException {
        ByteArrayInputStream in = new ByteArrayInputStream(document);
        BinaryReader reader = new BinaryReader(in);

        // An X-report carries the same type code as a Z-report, so the same check applies.
        reader.readAndCheckType(0x14);

        long unp = reader.nextInt();
        long cashRegisterId = reader.nextInt();
        Date shiftOpenDate = reader.nextDate();
        // skip the 6 bytes that hold the report date in a Z-report
        reader.next(6);
        // After the six-byte skip, this and the following fields sit at the same offsets as in
        // CloseShiftCmd.parse.
        long number = reader.nextShort();
        long salesCount = reader.nextShort();
        long firstSaleNumber = reader.nextInt();
        long lastSaleNumber = reader.nextInt();

        // Gives the number of per-currency blocks. Each block is read fully in the same field
        // order as in CloseShiftCmd, and zero yields an empty list.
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

        // The constructor takes cashRegisterId before unp, the reverse of the read order. No
        // report date or document id is passed.
        return new XReportFacade(
                cashRegisterId,
                unp,
                shiftOpenDate,
                number,
                salesCount, firstSaleNumber, lastSaleNumber,
                counters
        );
    }

}
