/*
 * Encodes cheque fields into the fixed-width layout that BinaryReader decodes. Every conversion is
 * handed to Convert and the bytes go straight to the stream, so the field order on the stream is
 * exactly the call order.
 */
package by.peltelin.softwarecashdesk.fiscaltoken.impl.cheque.binary;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.Date;

/**
 * Позволяет записывать типы данных из
 * представления чека в бинарном виде в поток.
 * Не контролирует правильность расположения записи.
 * При обнаружении ошибки бросает IOException.
 * <p>
 * Не ообходимо следить, чтобы запись велась непрерывно(без пропусков полей).
 *
 */
public final class BinaryWriter {

    private final OutputStream stream;

    public BinaryWriter(OutputStream stream) {
        this.stream = stream;
    }

    public void writeInt(long value) throws IOException {
        stream.write(Convert.toIntBytes(value));
    }

    public void writeCashierId(String value) throws IOException {
       stream.write(Convert.stringToBytes(value, 16));
    }

    public void writeDate(Date value) throws IOException {
        stream.write(Convert.dateToBytes(value));
    }

    public void writeCurrency(String value) throws IOException {
        stream.write(Convert.stringToBytes(value, 3));
    }

    public void writeType(int type) throws IOException {
        stream.write(Convert.toByte(type));
    }

    /**
     * Truncates to two decimals: -12.345 becomes 12.34, split into whole 12 and fraction 34, and
     * is written as 80 00 00 00 0C 22.
     */
    public void writeSum(BigDecimal sum) throws IOException {
        stream.write(Convert.sumToBytes(sum));
    }

    public void writeEmpty(int length) throws IOException {
        stream.write(new byte[length]);
    }

    public void writeQuantity(BigDecimal value) throws IOException {
        stream.write(Convert.quantityToBytes(value));
    }

    /**
     * Packs the type digit and the id, zero-padded to 13 digits, into 7 BCD bytes. Type 1 with id
     * 42 gives 10 00 00 00 00 00 42. A longer digit string overflows the buffer with
     * ArrayIndexOutOfBoundsException.
     */
    public void writeBcd(int type, long id) throws IOException {
        stream.write(Convert.toBcd(new Convert.BcdValue(type, id)));
    }

    public void writeShort(long intValue) throws IOException {
        stream.write(Convert.toShortBytes(intValue));
    }

}
