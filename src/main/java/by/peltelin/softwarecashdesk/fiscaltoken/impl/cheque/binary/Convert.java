package by.peltelin.softwarecashdesk.fiscaltoken.impl.cheque.binary;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.Date;

/**
 * Методы преобразования значений
 * из целых типов в бинарное предстваление.
 * В некоторых еонвертациях может быть потеря данных.
 * Помимо потери данных есть риск выброса ошибки.
 * <p>
 * Перед конвертацией у BigInteger/BigDecimal производится масштабирование числа
 * по итоговому масштабу(требуемое для бинарного представления количество знаков после запятой).
 * Проверка на потерю данных не производится.
 *
 */
final class Convert {

    private static final BigInteger SUM_MODULUS = BigInteger.valueOf(100L);

    /**
     * Длина id значения в десятичных цифрах
     */
    static final int ID_VALUE_LENGTH = 13;

    /**
     * Длина значения(тип + 13 цифр id) в десятичных цифрах
     */
    static final int BCD_VALUE_LENGTH = 14;

    /**
     * Six bytes: month, day, year mod 100, hour, minute, second, in the default time zone.
     * Milliseconds are dropped.
     */
    static byte[] dateToBytes(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int year = calendar.get(Calendar.YEAR) % 100;
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);

        return new byte[]{(byte) month, (byte) day, (byte) year, (byte) hour, (byte) minute, (byte) second};
    }

    static final byte[] toByte(int value) {
        return new byte[]{
                (byte) (value)
        };
    }

    static final byte[] toIntBytes(long x) {
        return Util.longToBytes(x, 4);
    }

    static final byte[] toShortBytes(long x) {
        return Util.longToBytes(x, 2);
    }

    static byte[] stringToBytes(String value, int len) throws IOException, IllegalArgumentException {

        if (value == null) {
            throw new IllegalArgumentException("value can't be null");
        }

        // The length is checked in chars. CP1251 writes one byte per char, so the copy fits into
        // data.
        if (value.length() > len) {
            throw new IOException("Cant't convert \"" + value + "\". Fixed length is " + len);
        }

        byte[] data = new byte[len];
        byte[] bytes = value.getBytes("CP1251");
        System.arraycopy(bytes, 0, data, 0, bytes.length);
        return data;
    }

    private final static int QUANTITY_SCALE = 3;

    static byte[] quantityToBytes(BigDecimal value) throws IllegalArgumentException {

        if (value == null) {
            throw new IllegalArgumentException("value can't be null");
        }

        // Truncates toward zero past three decimals, so 1.2349 becomes unscaled 1234. Only the low
        // 24 bits are written, so values from 16777.216 wrap.
        value = value.setScale(QUANTITY_SCALE, RoundingMode.DOWN);
        int intValue = value.unscaledValue().intValue();

        return new byte[]{
                (byte) (intValue >>> 16),
                (byte) (intValue >>> 8),
                (byte) (intValue)
        };
    }

    private static final int SUM_SCALE = 2;

    /**
     * Преобразует значение типа BigDecimal в массив из 6 байтов:
     * 5 байтов целой части и 1 байт дробной.
     * Отрицательное значение записывается по модулю с установленным старшим битом.
     *
     * @param value значение
     */
    static byte[] sumToBytes(BigDecimal value) throws IllegalArgumentException {

        if (value == null) {
            throw new IllegalArgumentException("value can't be null");
        }

        boolean negative = false;

        // Takes the absolute value before scaling, so RoundingMode.DOWN truncates the magnitude
        // the same way for both signs: -12.059 is stored as 12.05 with the sign bit set.
        if (negative = value.signum() < 0) {
            value = value.abs();        // знак хранится отдельно в старшем бите
        }

        value = value.setScale(SUM_SCALE, RoundingMode.DOWN);
        BigInteger unscaled = value.unscaledValue();
        BigInteger remainder = unscaled.mod(SUM_MODULUS);
        // With a non-negative value, mod and divide split it exactly: 12.05 has unscaled 1205,
        // remainder 5 and whole 12.
        long whole = unscaled.subtract(remainder).divide(SUM_MODULUS).longValue();
        long fraction = remainder.longValue();

        // Only the low 5 bytes of whole are kept. From 2^39 the top bit is taken by the sign flag.
        byte[] left = Util.longToBytes(whole, 5);
        byte[] right = Util.longToBytes(fraction, 1);

        if (negative) {
            left[0] |= 0x80;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(left, 0, left.length);
        baos.write(right, 0, right.length);

        return baos.toByteArray();
    }

    /**
     * Преобразует часть массива byte[] в формате BCD в число типа long
     */
    static long decodeBcdToLong(byte[] buf, int pos, int length) throws IndexOutOfBoundsException {

        if (length > 18) {
            throw new IndexOutOfBoundsException("Buffer too big to decode as long");
        }

        long l = 0;
        long power = 1;
        int i = pos + (length / 2 + length % 2) - 1;

        while (i >= pos) {
            l += (buf[i] & 0xf) * power;
            power *= 10;
            l += ((buf[i] & 0xf0) >> 4) * power;
            power *= 10;
            i--;
        }

        return l;
    }

    /**
     * Сохраняет строку значения в Binary Coded Decimal формат(в массив байтов).
     */
    static void encodeBcd(String value, byte[] buf) {

        int charpos = 0;
        int bufpos = 0;

        if (value.length() % 2 == 1) {
            buf[0] = (byte) (value.charAt(0) - 48);
            charpos = 1;
            bufpos = 1;
        }

        while (charpos < value.length()) {
            buf[bufpos] = (byte) (((value.charAt(charpos) - 48) << 4) | (value.charAt(charpos + 1) - 48));
            charpos += 2;
            bufpos++;
        }

    }

    static byte[] toBcd(BcdValue bcdValue) {
        // 14 digits fill the 7 bytes exactly. A type with more than one digit or an id with more
        // than 13 digits overruns the array.
        byte[] bcd = new byte[7];
        encodeBcd(toBCDString(bcdValue), bcd);
        return bcd;
    }

    /**
     * Builds the type followed by the id left-padded with zeros to 13 digits: type 2 and id 45
     * give "2" plus eleven zeros plus "45".
     */
    private static String toBCDString(BcdValue bcdValue) {
        String value = String.valueOf(bcdValue.id);
        StringBuilder sb = new StringBuilder();
        sb.append(bcdValue.type);

        if (value.length() < ID_VALUE_LENGTH) {
            for (int i = 0; i < ID_VALUE_LENGTH - value.length(); i++) {
                sb.append("0");
            }
        }

        sb.append(value);
        return sb.toString();
    }

    static class BcdValue {

        final int type;
        final long id;

        BcdValue(int type, long id) {
            this.type = type;
            this.id = id;
        }
    }

}
