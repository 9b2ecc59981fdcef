package by.peltelin.crypto.avcj.bake.bpace;

import by.peltelin.crypto.avcj.bake.IllegalMesssageException;
import by.peltelin.crypto.avcj.belt.BeltECB;
import by.peltelin.crypto.avcj.belt.BeltHmac;
import by.peltelin.crypto.avcj.belt.BeltKey;
import by.peltelin.crypto.avcj.belt.BeltKeyRep;
import by.peltelin.crypto.avcj.belt.BeltKeyWrap;
import by.peltelin.crypto.avcj.belt.BeltMD;
import by.peltelin.crypto.math.AvmBig;
import by.peltelin.crypto.math.ECurvePf;
import by.peltelin.crypto.math.ECurvePfPoint;
import by.peltelin.crypto.math.PrimeField;

import java.util.Arrays;

/**
 * Общая часть сторон протокола BPACE (СТБ 34.101.66): ключ K2 из пароля,
 * точка W = bake-swu(Ra || Rb), ключи K0, K1 и имитовставки подтверждения.
 */
public abstract class Bpace {

    private ECurvePf curve;
    private AvmBig q;
    int no;                          // длина элемента поля в байтах
    private byte[] K2 = new byte[32];
    private byte[] K0 = new byte[32];
    private byte[] K1 = new byte[32];
    byte[] R;                        // Ra || Rb
    private AvmBig u;                // ua или ub

    /**
     * Параметры кривой (little-endian) и порядок q группы точек.
     */
    public void init(PrimeField f, byte[] a_le, byte[] b_le, byte[] q_le) {
        curve = new ECurvePf(f, a_le, b_le);
        q = new AvmBig(q_le);
        no = f.getByteLength();
        R = new byte[no];
    }

    /**
     * Приветствие своей стороны (helloA или helloB).
     */
    public abstract byte[] getHello();

    /**
     * Случайные байты на весь outBuff.
     */
    public abstract void genRandTo(byte[] outBuff);

    /**
     * Пароль: K2 = belt-hash(P).
     */
    public void setP(byte[] password) {
        BeltMD md = new BeltMD();
        md.update(password, 0, password.length);
        md.copyDigest(K2);
    }

    public void clean() {
        Arrays.fill(K0, (byte) 0);
        Arrays.fill(K1, (byte) 0);
        Arrays.fill(K2, (byte) 0);
        if (R != null)
            Arrays.fill(R, (byte) 0);
        u = null;
    }

    public byte[] getK0() {
        return K0.clone();
    }

    public byte[] getK1() {
        return K1.clone();
    }

    private byte[] ecb(byte[] in, int mode) {
        byte[] res = in.clone();
        BeltKey key = new BeltKey(K2);
        BeltECB ecb = new BeltECB();
        ecb.init(mode, key);
        key.clean();
        ecb.update(res);
        return res;
    }

    // Случайные no/2 байтов в R[off..]; возвращает их belt-ecb на K2
    byte[] genR(int off) {
        byte[] r = new byte[no / 2];
        genRandTo(r);
        System.arraycopy(r, 0, R, off, r.length);
        byte[] y = ecb(r, BeltECB.ENCRYPT_MODE);
        Arrays.fill(r, (byte) 0);
        return y;
    }

    // R[off..] <- belt-ecb^{-1}(y) на K2
    void decR(byte[] y, int off) {
        byte[] r = ecb(y, BeltECB.DECRYPT_MODE);
        System.arraycopy(r, 0, R, off, no / 2);
        Arrays.fill(r, (byte) 0);
    }

    // W <- bake-swu(Ra || Rb), u <-R {1, ..., q - 1}; возвращает u W
    ECurvePfPoint genV() {
        // bake-swu: H = belt-wblock(Ra || Rb || 0^128) на нулевом ключе, W = swu(H mod p)
        BeltKeyWrap wbl = new BeltKeyWrap();
        wbl.init(new BeltKey(new byte[32]), new byte[BeltKeyWrap.IV_SIZE]);
        ECurvePfPoint W = curve.swu(wbl.Wrap(R));
        byte[] r = new byte[(q.bitLength() + 7) / 8];
        do {
            genRandTo(r);
            u = new AvmBig(r);
        } while (u.isZero() || u.compareTo(q) >= 0);
        Arrays.fill(r, (byte) 0);
        return W.multiply(u);
    }

    // Точка из сообщения; она должна лежать на кривой
    ECurvePfPoint point(byte[] x, byte[] y) throws IllegalMesssageException {
        ECurvePfPoint v = curve.newPoint();
        if (!v.setXY(x, y))
            throw new IllegalMesssageException("Error. The point is not on the curve.");
        return v;
    }

    /**
     * K = u V; Y = belt-hash(x(K) || x(Va) || x(Vb) || helloA || helloB);
     * K0 = belt-keyrep(Y, 1^96, 0), K1 = belt-keyrep(Y, 1^96, 1).
     */
    void deriveKeys(ECurvePfPoint v, byte[] VaX, byte[] VbX, byte[] helloA, byte[] helloB) {
        byte[] kx = v.multiply(u).getX();
        BeltMD md = new BeltMD();
        for (byte[] part : new byte[][]{kx, VaX, VbX, helloA, helloB})
            md.update(part, 0, part.length);
        byte[] y = md.getDigest();
        byte[] d = new byte[12];
        Arrays.fill(d, (byte) 0xFF);
        byte[] iv = new byte[16];
        BeltKeyRep.rep(y, d, iv, 256, K0, 0);
        iv[0] = 1;
        BeltKeyRep.rep(y, d, iv, 256, K1, 0);
        Arrays.fill(kx, (byte) 0);
        Arrays.fill(y, (byte) 0);
    }

    // belt-mac блока из 16 байтов b на ключе K1 (Tb: b = 0xFF, Ta: b = 0)
    byte[] mac(byte b) {
        byte[] block = new byte[16];
        Arrays.fill(block, b);
        BeltKey key = new BeltKey(K1);
        BeltHmac hmac = new BeltHmac();
        hmac.init(key);
        key.clean();
        hmac.update(block);
        byte[] res = hmac.getHmac();
        hmac.clean();
        return res;
    }
}
