/*
 * Non-negative big integer built from little-endian bytes and held as a BigInteger. fromLeBytes
 * and toLeBytes convert at the edges, while comparison, bitLength and isZero work on the
 * BigInteger directly.
 */
package by.peltelin.crypto.math;

import java.math.BigInteger;

/**
 * Неотрицательное большое число, задаваемое байтами little-endian.
 */
public class AvmBig implements Comparable<AvmBig> {

    private BigInteger v;

    public AvmBig(byte[] le) {
        fromLeBytes(le);
    }

    AvmBig(BigInteger v) {
        this.v = v;
    }

    public AvmBig fromLeBytes(byte[] le) {
        // Reversed into big-endian behind a zero byte: {0x01, 0x80} becomes {0x00, 0x80, 0x01},
        // which is 0x8001 and positive. An empty array gives zero.
        byte[] be = new byte[le.length + 1]; // старший нулевой байт - число неотрицательно
        for (int i = 0; i < le.length; i++)
            be[le.length - i] = le[i];
        v = new BigInteger(be);
        return this;
    }

    /**
     * Младшие len байтов числа (little-endian).
     */
    public byte[] toLeBytes(int len) {
        // Copies from the end of toByteArray, which skips any sign byte and zero-pads short input.
        // With 0x8001 and len 4, the result is {0x01, 0x80, 0, 0}.
        byte[] be = v.toByteArray();
        byte[] le = new byte[len];
        for (int i = 0; i < len && i < be.length; i++)
            le[i] = be[be.length - 1 - i];
        return le;
    }

    public int bitLength() {
        return v.bitLength();
    }

    public boolean isZero() {
        return v.signum() == 0;
    }

    @Override
    public int compareTo(AvmBig o) {
        return v.compareTo(o.v);
    }

    BigInteger value() {
        return v;
    }
}
