package by.peltelin.crypto.math;

import java.math.BigInteger;

/**
 * Эллиптическая кривая y^2 = x^3 + ax + b над простым полем.
 */
public class ECurvePf {

    private final PrimeField pf;
    final BigInteger a;
    final BigInteger b;

    /**
     * @param a_le коэффициент a (little-endian)
     * @param b_le коэффициент b (little-endian)
     */
    public ECurvePf(PrimeField pf, byte[] a_le, byte[] b_le) {
        this.pf = pf;
        a = new AvmBig(a_le).value();
        b = new AvmBig(b_le).value();
    }

    public PrimeField getPf() {
        return pf;
    }

    /**
     * Новая точка (бесконечно удаленная).
     */
    public ECurvePfPoint newPoint() {
        return new ECurvePfPoint(this);
    }

    // x^3 + ax + b
    BigInteger rhs(BigInteger x) {
        return pf.add(pf.mul(pf.add(pf.mul(x, x), a), x), b);
    }

    boolean isOnCurve(BigInteger x, BigInteger y) {
        BigInteger p = pf.getP().value();
        return x.compareTo(p) < 0 && y.compareTo(p) < 0 && pf.mul(y, y).equals(rhs(x));
    }

    /**
     * Отображение элемента поля в точку кривой, алгоритм SWU (СТБ 34.101.66, p = 3 mod 4).
     *
     * @param s_le число (little-endian), приводится по модулю p
     */
    public ECurvePfPoint swu(byte[] s_le) {
        BigInteger p = pf.getP().value();
        BigInteger s = pf.mod(new AvmBig(s_le).value());
        // t <- -s^2
        BigInteger t = pf.sub(BigInteger.ZERO, pf.mul(s, s));
        // x1 <- -b(1 + t + t^2)(a(t + t^2))^{-1}
        BigInteger tt = pf.add(pf.mul(t, t), t);
        BigInteger x1 = pf.mul(pf.mul(pf.inv(pf.mul(a, tt)), pf.add(tt, BigInteger.ONE)), b);
        x1 = pf.sub(BigInteger.ZERO, x1);
        // x2 <- t x1, y <- x1^3 + a x1 + b
        BigInteger x2 = pf.mul(x1, t);
        BigInteger y = rhs(x1);
        // u <- y^{(p - 1) - (p + 1) / 4}
        BigInteger u = pf.pow(y, p.subtract(BigInteger.ONE).subtract(p.add(BigInteger.ONE).shiftRight(2)));
        ECurvePfPoint w = newPoint();
        if (pf.mul(pf.mul(u, u), y).equals(BigInteger.ONE))
            w.set(x1, pf.mul(u, y));
        else
            w.set(x2, pf.mul(u, pf.mul(pf.mul(pf.mul(s, s), s), y)));
        return w;
    }
}
