/*
 * Decodes the fixed-width, big-endian binary cheque layout that BinaryWriter produces through
 * Convert. Each method consumes its bytes from the stream through next, so calls must follow the
 * record's exact field order. Nothing seeks back or peeks ahead, and a stream that runs short ends
 * in IOException.
 */
package by.peltelin.softwarecashdesk.fiscaltoken.impl.cheque.binary;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

public class BinaryReader {

    public InputStream stream;

    public BinaryReader(InputStream stream) {
        this.stream = stream;
    }

    public BinaryReader(byte[] data) {
        this(new ByteArrayInputStream(data));
    }

    /**
     * Reads six bytes: five for the whole part with the sign in the top bit, then one for
     * hundredths. Example: 80 00 00 00 05 07 clears the sign to give whole 5 and fraction 7, the
     * text "5.07", and the result -5.07.
     */
    public BigDecimal nextSum() throws IOException {
        byte[] left = next(5);
        byte[] right = next(1);
        boolean negative = (left[0] & 0x80L) != 0;

        if (negative) {
            // снимаем бит знака
            left[0] = (byte) (left[0] & ~0x80);
        }

        long leftValue = Util.bytesToLong(left, 5);
        long rightValue = Util.bytesToLong(right, 1);

        BigDecimal value = new BigDecimal(leftValue + "." + String.format("%02d", rightValue)).setScale(2);

        // знак применяется ко всему числу, иначе при нулевой целой части он теряется
        return negative ? value.negate() : value;
    }

    /**
     * Reads six one-byte fields in the order month, day, two-digit year, hour, minute, second,
     * matching Convert.dateToBytes. Clearing the calendar first zeroes the milliseconds, and the
     * result is in the default time zone.
     */
    public Date nextDate() throws IOException {
        int month = (int) nextLong(1);
        int day = (int) nextLong(1);
        int year = (int) nextLong(1);
        int hour = (int) nextLong(1);
        int minute = (int) nextLong(1);
        int second = (int) nextLong(1);

        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, 2000 + year); // год записан двумя цифрами
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);

        return calendar.getTime();
    }

    /**
     * Reads three unsigned bytes counting thousandths, so 00 04 E2 is 1250 and gives 1.250.
     */
    public BigDecimal nextQuantity() throws IOException {
        return new BigDecimal(nextLong(3)).setScale(3).divide(new BigDecimal(1000));
    }

    public String nextCurrency() throws IOException {
        return nextString(3);
    }

    /**
     * Decodes exactly len bytes as CP1251. The zero padding the writer adds stays in the string as
     * NUL characters.
     */
    public String nextString(int len) throws IOException {
        try {
            return new String(next(len), "CP1251");
        } catch (UnsupportedEncodingException e) {
            throw new IOException(e);
        }
    }

    public long nextShort() throws IOException {
        return Util.bytesToLong(next(2), 2);
    }

    public long nextInt() throws IOException {
        return nextLong(4);
    }

    public long nextSize() throws IOException {
        return nextLong(1);
    }

    private long nextLong(int len) throws IOException {
        return Util.bytesToLong(next(len), len);
    }

    /**
     * Fails with IOException once the stream ends before len bytes, and never returns a partly
     * filled array. A len of zero gives an empty array.
     */
    public byte[] next(int len) throws IOException {
        byte[] buff = new byte[len];

        for (int i = 0; i < len; i++) {
            int read = stream.read();

            if (read == -1) {
                throw new IOException("Неожиданный конец потока");
            }

            buff[i] = (byte) read;
        }

        return buff;
    }

    public int readType() throws IOException {
        return (int) nextLong(1);
    }

    /**
     * The type byte is consumed even when it does not match.
     */
    public void readAndCheckType(int expected) throws IOException {
        int type = readType();

        if (type != expected) {
            throw new IOException("Неизвестный тип документа \"" + type + "\"");
        }
    }

}
