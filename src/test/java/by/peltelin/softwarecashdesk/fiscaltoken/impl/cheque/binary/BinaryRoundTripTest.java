package by.peltelin.softwarecashdesk.fiscaltoken.impl.cheque.binary;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;

import static org.junit.jupiter.api.Assertions.assertEquals;

class BinaryRoundTripTest {

    @Test
    void sumsAndQuantitiesReadBackAsWritten() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BinaryWriter writer = new BinaryWriter(out);
        writer.writeSum(new BigDecimal("12345.67"));
        writer.writeSum(new BigDecimal("-0.50"));
        writer.writeQuantity(new BigDecimal("2.125"));
        writer.writeCurrency("BYN");

        BinaryReader reader = new BinaryReader(out.toByteArray());
        assertEquals(new BigDecimal("12345.67"), reader.nextSum());
        assertEquals(new BigDecimal("-0.50"), reader.nextSum());
        assertEquals(0, new BigDecimal("2.125").compareTo(reader.nextQuantity()));
        assertEquals("BYN", reader.nextCurrency());
    }
}
