/*
 * Derives an m-bit key (128, 192 or 256 bits) from x of 16, 24 or 32 bytes, at least 12 bytes of
 * the level d and 16 bytes of the header iv. A 16-word block gets a constant picked by the two
 * lengths, then d, iv and x expanded to 32 bytes by BeltKey. BeltSigma.S1 and S2 turn this block
 * into eight words, whose first m/8 bytes are written out. The four-argument overload allocates
 * the output.
 */
package by.peltelin.crypto.avcj.belt;

import by.peltelin.crypto.avcj.utils.IntsBytesCvt;

import java.util.Arrays;

/**
 * Преобразование ключа x с уровнем d и заголовком iv в ключ длиной m бит (belt-keyrep).
 */
public class BeltKeyRep {

    public static final byte[] rep(byte[] x, byte[] d, byte[] iv, int m) {
        if (m != 128 && m != 192 && m != 256)
            throw new IllegalArgumentException("Error. m excepted in {16,24,24}, real:" + m + ".");
        byte[] res = new byte[m / 8];
        rep(x, d, iv, m, res, 0);
        return res;
    }

    public static final void rep(byte[] x, byte[] d, byte[] iv, int m, byte[] dest, int pos) {
        int n = x.length * 8;
        int u[] = new int[16];

        if (n != 128 && n != 192 && n != 256) {
            throw new IllegalArgumentException("Error. length of x  excepted in {16,24,24}, real:" + x.length + ".");
        }
        if (m != 128 && m != 192 && m != 256) {
            throw new IllegalArgumentException("Error. m excepted in {16,24,24}, real:" + m + ".");
        }
        // A key is never lengthened, so x of 16 bytes with m 192 throws; each of the six remaining
        // pairs sets u[0] below.
        if (m > n) {
            throw new IllegalArgumentException("Error. m excepted not above the length of x, real:" + m + ".");
        }
        //Специальные константы
        if ((n == 128) && (m == 128)) u[0] = -927296335;
        if ((n == 192) && (m == 128)) u[0] = 316072795;
        if ((n == 192) && (m == 192)) u[0] = -4149156;
        if ((n == 256) && (m == 128)) u[0] = 450636769;
        if ((n == 256) && (m == 192)) u[0] = 947301313;
        if ((n == 256) && (m == 256)) u[0] = 2070232307;

        // Слово d
        u[1] = IntsBytesCvt.bytesToInt(d, 0);
        u[2] = IntsBytesCvt.bytesToInt(d, 4);
        u[3] = IntsBytesCvt.bytesToInt(d, 8);
        // Слово IV
        u[4] = IntsBytesCvt.bytesToInt(iv, 0);
        u[5] = IntsBytesCvt.bytesToInt(iv, 4);
        u[6] = IntsBytesCvt.bytesToInt(iv, 8);
        u[7] = IntsBytesCvt.bytesToInt(iv, 12);
        BeltKey key = new BeltKey(x);
        // Слово X
        int s[] = key.getEncoded();
        // s is a copy from getEncoded, so once it has filled u[8..15] it can take the output of
        // S2.
        System.arraycopy(s, 0, u, 8, 8);
        int t1[] = new int[4];
        BeltSigma.S1(u, t1);
        BeltSigma.S2(u, t1, s);
        IntsBytesCvt.copyIntsToBytes(s, dest, pos, m / 8);
        Arrays.fill(u, 0);
        Arrays.fill(s, 0);
        Arrays.fill(t1, 0);
        key.clean();
    }
}
