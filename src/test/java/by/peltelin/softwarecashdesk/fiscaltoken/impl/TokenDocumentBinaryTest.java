/*
 * Drives HidFiscalToken against a ScriptedHidDevice and checks the bytes on both sides of it. The
 * device lambda picks each reply from byte 1 of the request. The sale test writes a cheque through
 * SaleChequeWriter, then reads the recorded request frames back with BinaryReader to check field
 * order and encoding. The report test builds a report body with BinaryWriter, returns it from the
 * device, and checks what CloseShiftCmd and XReportCmd parse out of it. Both sides use OPENED and
 * CLOSED, so dates must come back exactly as written.
 */
package by.peltelin.softwarecashdesk.fiscaltoken.impl;

import by.peltelin.fiscal.hidapi.token.HidFiscalToken;
import by.peltelin.fiscal.hidapi.token.ScriptedHidDevice;
import by.peltelin.softwarecashdesk.fiscaltoken.cheque.Cheque;
import by.peltelin.softwarecashdesk.fiscaltoken.cheque.ReportCounter;
import by.peltelin.softwarecashdesk.fiscaltoken.cheque.Sale;
import by.peltelin.softwarecashdesk.fiscaltoken.cheque.XReport;
import by.peltelin.softwarecashdesk.fiscaltoken.cheque.ZReport;
import by.peltelin.softwarecashdesk.fiscaltoken.impl.cheque.DocumentHeader;
import by.peltelin.softwarecashdesk.fiscaltoken.impl.cheque.SaleChequeWriter;
import by.peltelin.softwarecashdesk.fiscaltoken.impl.cheque.binary.BinaryReader;
import by.peltelin.softwarecashdesk.fiscaltoken.impl.cheque.binary.BinaryWriter;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;

import static by.peltelin.fiscal.hidapi.token.ScriptedHidDevice.blob;
import static by.peltelin.fiscal.hidapi.token.ScriptedHidDevice.content;
import static by.peltelin.fiscal.hidapi.token.ScriptedHidDevice.ok;
import static org.junit.jupiter.api.Assertions.assertEquals;

// Чеки и отчеты в бинарном виде через HidFiscalToken до HID-кадров
class TokenDocumentBinaryTest {
    /**
     * CLOSED is 1718031599000 - 1717999200000 = 32 399 000 ms after OPENED, that is 8 h 59 min 59
     * s; report() writes OPENED first and CLOSED second.
     */
    private static final Date OPENED = new Date(1717999200000L);
    private static final Date CLOSED = new Date(1718031599000L);

    @Test
    void saleChequeReachesTokenInItsLayout() throws Exception {
        // Request byte 1 equal to 99 gets a blob holding 0xC1 0x02, which the test expects write()
        // to return as the hex id "C102"; every other request gets a bare ok().
        ScriptedHidDevice device = new ScriptedHidDevice(r -> r[1] == 99 ? ok(blob(new byte[]{(byte) 0xC1, 2})) : ok());
        SaleChequeWriter sale = new SaleChequeWriter(new HidFiscalToken(device))
                .addHeader(new DocumentHeader(0, 777, new Cheque.Header("Кассир", 15, CLOSED, "BYN")));
        sale.addItem(new Sale.Item(new Sale.ItemInfo(2, 4810000000012L, new BigDecimal("1.5")), new BigDecimal("3.00"), new BigDecimal("0.30")));
        sale.setSubTotals(new Sale.SubTotals(new BigDecimal("3.00"), new BigDecimal("0.30")));
        sale.setTotals(new Sale.Totals(new BigDecimal("2.70"), new BigDecimal("1.00"), new BigDecimal("1.70"), BigDecimal.ZERO));

        // The recorded requests are read by index: 1 carries the header, 2 the item and 3 the
        // totals, while index 0 is never inspected, so adding or reordering frames in the writer
        // shifts these indexes.
        assertEquals("C102", sale.write());
        BinaryReader header = reader(device.requests.get(1));
        header.readAndCheckType(0);
        assertEquals(777, header.nextInt());
        // The cashier name is read as a fixed 16-byte field, and trim() drops whatever fills it
        // past "Кассир".
        assertEquals("Кассир", header.nextString(16).trim());
        assertEquals(15, header.nextInt());
        assertEquals(CLOSED, header.nextDate());
        assertEquals("BYN", header.nextCurrency());
        BinaryReader item = reader(device.requests.get(2));
        // The item opens with 7 bytes whose hex is the item type 2 followed by the 13-digit code
        // 4810000000012, that is 14 hex digits in all.
        assertEquals("24810000000012", hex(item.next(7)));
        // compareTo rather than equals, because the quantity can come back with a different scale
        // than "1.5", and BigDecimal.equals compares scale.
        assertEquals(0, new BigDecimal("1.5").compareTo(item.nextQuantity()));
        assertEquals(new BigDecimal("3.00"), item.nextSum());
        assertEquals(new BigDecimal("0.30"), item.nextSum());
        BinaryReader totals = reader(device.requests.get(3));
        // Skips 12 bytes before the first three totals; the fourth total, ZERO, is not read.
        totals.next(12);
        assertEquals(new BigDecimal("2.70"), totals.nextSum());
        assertEquals(new BigDecimal("1.00"), totals.nextSum());
        assertEquals(new BigDecimal("1.70"), totals.nextSum());
    }

    @Test
    void zAndXReportsAreParsedFromTokenBinary() throws Exception {
        byte[] report = report();
        // Replies by request byte 1: 105 gives a blob 09 09, which becomes the report id "0909";
        // 106 gives six raw bytes; 107 and 103 both give the report() body; anything else gets a
        // three-part reply.
        HidFiscalToken token = new HidFiscalToken(new ScriptedHidDevice(r -> {
            switch (r[1]) {
                case 105: return ok(blob(new byte[]{9, 9}));
                case 106: return ok(new byte[]{1, 0, 0, 0, 1, 0});
                case 107: case 103: return ok(blob(report));
                default: return ok(blob(new byte[]{1}), blob(new byte[]{9, 9}), new byte[]{3, 0, 0, 0});
            }
        }));

        // The expected values are the fields report() writes, in write order: unp, cash register
        // id, the two dates, the number 12 and the last sale number 101.
        ZReport z = new CloseShiftCmd(CLOSED).execute(token);
        assertEquals("0909", z.getId());
        assertEquals(190000001L, z.getUnp());
        assertEquals(777, z.getCashRegisterId());
        assertEquals(OPENED, z.getShiftOpenDate());
        assertEquals(CLOSED, z.getDate());
        assertEquals(12, z.getNumber());
        assertEquals(101, z.getLastSaleNumber());
        assertCounter(z.getCounters().get(0));
        // The X report parses the same report() blob, so its first sale number is the first of the
        // two ints written there, 100.
        XReport x = new XReportCmd().execute(token);
        assertEquals(OPENED, x.getShiftOpenDate());
        assertEquals(100, x.getFirstSaleNumber());
        assertCounter(x.getCounters().get(0));
    }

    /**
     * Checks the single counter block of report(), shared by the Z and the X report: currency,
     * sale count 2, sale sum 5.40 and correction sum -1.00.
     */
    private static void assertCounter(ReportCounter counter) {
        assertEquals("BYN", counter.getCurrency());
        assertEquals(2, counter.getSaleCount());
        assertEquals(new BigDecimal("5.40"), counter.getSaleSum());
        assertEquals(new BigDecimal("-1.00"), counter.getCorrectionSum());
    }

    /**
     * Lays out a report as type 0x14, unp, register id, open and close dates, two shorts, first
     * and last sale numbers, then one counter block of type 1. writeEmpty(12 + 5 * 8) fills 52
     * bytes between the sale sum and the correction count, so the parser's offsets for those two
     * fields are fixed by this number.
     */
    private static byte[] report() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BinaryWriter w = new BinaryWriter(out);
        w.writeType(0x14);
        w.writeInt(190000001L);
        w.writeInt(777);
        w.writeDate(OPENED);
        w.writeDate(CLOSED);
        w.writeShort(12);
        w.writeShort(2);
        w.writeInt(100);
        w.writeInt(101);
        w.writeType(1);
        w.writeCurrency("BYN");
        w.writeShort(2);
        w.writeSum(new BigDecimal("5.40"));
        w.writeEmpty(12 + 5 * 8);
        w.writeShort(1);
        w.writeSum(new BigDecimal("-1.00"));
        return out.toByteArray();
    }

    /**
     * content() takes the payload out of the HID request; its first 2 bytes are dropped before the
     * document fields start.
     */
    private static BinaryReader reader(byte[] request) {
        byte[] c = content(request);
        return new BinaryReader(Arrays.copyOfRange(c, 2, c.length));
    }

    /**
     * Two lowercase hex digits per byte; for a Byte, %02x prints the unsigned value, so (byte)
     * 0xC1 gives "c1", not a negative number, and 0x02 keeps its leading zero as "02".
     */
    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
