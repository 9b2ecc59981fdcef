package by.peltelin.crypto.math;

import java.math.BigInteger;

/**
 * Точка эллиптической кривой в аффинных координатах.
 */
public class ECurvePfPoint {

    private final ECurvePf curve;
    private BigInteger x;   // null - бесконечно удаленная точка
    private BigInteger y;

    ECurvePfPoint(ECurvePf curve) {
        this.curve = curve;
    }

    void set(BigInteger x, BigInteger y) {
        this.x = x;
        this.y = y;
    }

    public ECurvePfPoint assign(ECurvePfPoint o) {
        set(o.x, o.y);
        return this;
    }

    /**
     * Задать координаты (little-endian).
     *
     * @return false, если точка не лежит на кривой (точка не изменяется)
     */
    public boolean setXY(byte[] x_le, byte[] y_le) {
        BigInteger px = new AvmBig(x_le).value();
        BigInteger py = new AvmBig(y_le).value();
        if (!curve.isOnCurve(px, py))
            return false;
        set(px, py);
        return true;
    }

    public boolean isInfinity() {
        return x == null;
    }

    /**
     * Координата x (little-endian, длина элемента поля)
     */
    public byte[] getX() {
        return new AvmBig(x).toLeBytes(curve.getPf().getByteLength());
    }

    /**
     * Координата y (little-endian, длина элемента поля)
     */
    public byte[] getY() {
        return new AvmBig(y).toLeBytes(curve.getPf().getByteLength());
    }

    // this <- this + o
    private void add(BigInteger ox, BigInteger oy) {
        PrimeField f = curve.getPf();
        if (ox == null)
            return;
        if (x == null) {
            set(ox, oy);
            return;
        }
        BigInteger l;
        if (x.equals(ox)) {
            if (!y.equals(oy) || y.signum() == 0) {
                set(null, null);
                return;
            }
            // касательная: l = (3x^2 + a) / 2y
            l = f.mul(f.add(f.mul(BigInteger.valueOf(3), f.mul(x, x)), curve.a), f.inv(f.add(y, y)));
        } else {
            l = f.mul(f.sub(oy, y), f.inv(f.sub(ox, x)));
        }
        BigInteger nx = f.sub(f.sub(f.mul(l, l), x), ox);
        set(nx, f.sub(f.mul(l, f.sub(x, nx)), y));
    }

    /**
     * this <- k * this
     */
    public ECurvePfPoint multiply(AvmBig k) {
        BigInteger px = x, py = y;
        BigInteger e = k.value();
        set(null, null);
        for (int i = e.bitLength() - 1; i >= 0; i--) {
            add(x, y);
            if (e.testBit(i))
                add(px, py);
        }
        return this;
    }
}
