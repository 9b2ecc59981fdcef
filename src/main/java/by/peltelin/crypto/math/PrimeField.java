/*
 * Arithmetic modulo p for the curve code, where p arrives as little-endian bytes. Each operation
 * returns a value in [0, p).
 */
package by.peltelin.crypto.math;

import java.math.BigInteger;

/**
 * Простое поле GF(p).
 */
public class PrimeField {

    private final AvmBig p;

    /**
     * @param p_le модуль p (little-endian)
     */
    public PrimeField(byte[] p_le) {
        p = new AvmBig(p_le);
    }

    public AvmBig getP() {
        return p;
    }

    /**
     * Длина элемента поля в байтах
     */
    public int getByteLength() {
        // Rounds bits up to whole bytes: a 255-bit p gives (255 + 7) / 8 = 32.
        return (p.bitLength() + 7) / 8;
    }

    BigInteger mod(BigInteger a) {
        return a.mod(p.value());
    }

    BigInteger add(BigInteger a, BigInteger b) {
        return mod(a.add(b));
    }

    BigInteger sub(BigInteger a, BigInteger b) {
        return mod(a.subtract(b));
    }

    BigInteger mul(BigInteger a, BigInteger b) {
        return mod(a.multiply(b));
    }

    BigInteger pow(BigInteger a, BigInteger e) {
        return a.modPow(e, p.value());
    }

    // a^{-1}; для a = 0 возвращает 0 (как a^{p-2})
    BigInteger inv(BigInteger a) {
        // Returning a itself for zero avoids the ArithmeticException that modInverse throws when
        // no inverse exists.
        return a.signum() == 0 ? a : a.modInverse(p.value());
    }
}
