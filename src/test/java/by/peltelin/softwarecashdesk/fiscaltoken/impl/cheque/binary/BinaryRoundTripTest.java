/*
 * Writes two sums, a quantity, a currency and a date into one buffer with BinaryWriter, then reads
 * them back with BinaryReader in the same order. The checks cover a negative sum and a quantity
 * with three decimals.
 */
package by.peltelin.softwarecashdesk.fiscaltoken.impl.cheque.binary;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.Date;

import static org.junit.jupiter.api.Assertions.assertEquals;

class BinaryRoundTripTest {

    @Test
    void sumsQuantitiesAndDatesReadBackAsWritten() throws Exception {
        Date date = new Date(1718000000000L); // 10.06.2024 06:13:20 UTC
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BinaryWriter writer = new BinaryWriter(out);
        // The assertions use equals, so each sum must come back with scale 2: "-0.50" checks both
        // the sign and the trailing zero.
        writer.writeSum(new BigDecimal("12345.67"));
        writer.writeSum(new BigDecimal("-0.50"));
        writer.writeQuantity(new BigDecimal("2.125"));
        writer.writeCurrency("BYN");
        writer.writeDate(date);

        BinaryReader reader = new BinaryReader(out.toByteArray());
        assertEquals(new BigDecimal("12345.67"), reader.nextSum());
        assertEquals(new BigDecimal("-0.50"), reader.nextSum());
        // compareTo, because the quantity may come back with a scale other than 3.
        assertEquals(0, new BigDecimal("2.125").compareTo(reader.nextQuantity()));
        assertEquals("BYN", reader.nextCurrency());
        assertEquals(date, reader.nextDate());
    }
}
