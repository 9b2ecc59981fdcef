/*
 * Keeps a 128-bit element of GF(2^128) in two longs, with acc[0] as the low word, and changes it
 * in place. The xor methods add bytes or words into it, star multiplies it by a 16-byte operand,
 * and copyTo writes it out. Multiplication builds 64x64 carry-less products, joins three of them
 * into a 256-bit product and reduces that modulo t^128 + t^7 + t^2 + t + 1 back into acc. init
 * restores the start value that the field initializer gives.
 */
package by.peltelin.crypto.avcj.belt;

import by.peltelin.crypto.avcj.utils.HexIntsCvt;
import by.peltelin.crypto.avcj.utils.LongBytesCvt;

import java.util.Arrays;

/*
    Аккумулятор с арифметикой в бинарном поле GF(2^128)

*/

public class BeltGf {
    protected long acc[] = {4320368259942225073L, -1991353716027921098L};

    public void init() {
        acc[0] = 4320368259942225073L;
        acc[1] = -1991353716027921098L;
    }

/*
 ----------------------------------------------------------------------------------------------------------------------
 1. МЕТОДЫ ДЛЯ УМНОЖЕНИЯ В ПОЛЕ ГАЛУА
 ----------------------------------------------------------------------------------------------------------------------
 */

    /*  a*b -> dst в позиции dstOff (количество слов = 2).

        - Умножение 64-разрядных многочленов над GF(2) без переноса.
        - dst- массив с достаточным размером.
        (Номера позиций dstOff, dstOff + 1 - используются для хранения 2 слов)
    */

    private static final void pmul64x64(long a, long b, long[] dst, int dstOff) {
        // A[k] is the carry-less product of a and the 3-bit value k, so each 3-bit window of b
        // costs one lookup. Bits of a shifted past bit 63 here are lost and are restored below.
        long A[] = new long[8];
        long lo, hi, tmp;

        A[0] = 0;
        A[1] = a;

        A[2] = A[1] << 1;
        A[3] = A[2] ^ a;

        A[4] = A[2] << 1;
        A[5] = A[4] ^ a;
        A[6] = A[3] << 1;
        A[7] = A[6] ^ a;

        // b is read from the top: bit 63 alone, then 21 windows of three bits, two per step.
        // Before each 6-bit shift of lo, its top 6 bits move into hi, so hi:lo keeps the whole
        // sum.
        lo = A[(int) (b >>> 63)] << 3 ^ A[(int) (b >>> 60) & 7];
        hi = lo >>> 58;
        lo = (lo << 6) ^ (A[(int) (b >>> 57) & 7] << 3) ^ A[(int) (b >>> 54) & 7];
        hi = (hi << 6) | (lo >>> 58);
        lo = (lo << 6) ^ (A[(int) (b >>> 51) & 7] << 3) ^ A[(int) (b >>> 48) & 7];
        hi = (hi << 6) | (lo >>> 58);
        lo = (lo << 6) ^ (A[(int) (b >>> 45) & 7] << 3) ^ A[(int) (b >>> 42) & 7];
        hi = (hi << 6) | (lo >>> 58);
        lo = (lo << 6) ^ (A[(int) (b >>> 39) & 7] << 3) ^ A[(int) (b >>> 36) & 7];
        hi = (hi << 6) | (lo >>> 58);
        lo = (lo << 6) ^ (A[(int) (b >>> 33) & 7] << 3) ^ A[(int) (b >>> 30) & 7];
        hi = (hi << 6) | (lo >>> 58);
        lo = (lo << 6) ^ (A[(int) (b >>> 27) & 7] << 3) ^ A[(int) (b >>> 24) & 7];
        hi = (hi << 6) | (lo >>> 58);
        lo = (lo << 6) ^ (A[(int) (b >>> 21) & 7] << 3) ^ A[(int) (b >>> 18) & 7];
        hi = (hi << 6) | (lo >>> 58);
        lo = (lo << 6) ^ (A[(int) (b >>> 15) & 7] << 3) ^ A[(int) (b >>> 12) & 7];
        hi = (hi << 6) | (lo >>> 58);
        lo = (lo << 6) ^ (A[(int) (b >>> 9) & 7] << 3) ^ A[(int) (b >>> 6) & 7];
        hi = (hi << 6) | (lo >>> 58);
        lo = (lo << 6) ^ (A[(int) (b >>> 3) & 7] << 3) ^ A[(int) b & 7];

        // When one of the top five bits of a is set, tmp is all ones. The masked, shifted b then
        // adds the high product bits that the table entries and their <<3 dropped.
        tmp = -((a >>> 63) & 1);
        tmp &= (b & 0xEFBEFBEFBEFBEFBEL) >>> 1;
        hi ^= tmp;
        tmp = -((a >>> 62) & 1);
        tmp &= (b & 0xCF3CF3CF3CF3CF3CL) >>> 2;
        hi ^= tmp;
        tmp = -((a >>> 61) & 1);
        tmp &= (b & 0x8E38E38E38E38E38L) >>> 3;
        hi ^= tmp;
        tmp = -((a >>> 60) & 1);
        tmp &= (b & 0x0C30C30C30C30C30L) >>> 4;
        hi ^= tmp;
        tmp = -((a >>> 59) & 1);
        tmp &= (b & 0x0820820820820820L) >>> 5;
        hi ^= tmp;

        dst[dstOff] = lo;
        dst[dstOff + 1] = hi;

        tmp = 0;
        lo = 0;
        hi = 0;
        Arrays.fill(A, 0);
    }

    /*  a*b -> dst в позиции dstOff (количество слов = 4).

        Моделирование 128-битного умножения при помощи трёх 64-битных умножений.
        Вспомогательный массив u хранит произведение (a0^a1)*(b0^b1).
        */

    private static final void pmul128x128(long[] a, long[] b, long[] dst, int dstOff) {
        long t;
        long u[] = new long[2];

        pmul64x64(a[0], b[0], dst, dstOff);
        pmul64x64(a[1], b[1], dst, dstOff + 2);
        // Karatsuba step: with a0b0 in words 0..1 and a1b1 in words 2..3, the middle term u ^ a0b0
        // ^ a1b1 is xored into words 1..2. t keeps dst[1]^dst[2], which both new middle words need
        // before they are overwritten.
        t = dst[dstOff + 1] ^ dst[dstOff + 2];
        pmul64x64(a[0] ^ a[1], b[0] ^ b[1], u, 0);
        dst[dstOff + 1] = dst[dstOff] ^ u[0] ^ t;
        dst[dstOff + 2] = dst[dstOff + 3] ^ u[1] ^ t;

        u[1] = 0;
        u[0] = 0;
        t = 0;
    }

    /*  Редукция 256-битного x по модулю f(t) = t^128 + t^7 + t^2 + t + 1 без циклов.
       Результат остается в dst в позиции dstPos
    */

    private static final void reduce_128_7_2_1(long x[], long dst[], int dstPos) {
        long r2;
        // Since t^128 equals t^7 + t^2 + t + 1 modulo f, x[2] folds into words 0..1 and x[3] into
        // words 1..2 as times (1 + t + t^2 + t^7). r2 holds the bits of x[3] pushed past bit 127
        // and folds them once more into word 0.
        r2 = (x[3] >>> 63) ^ (x[3] >>> 62) ^ (x[3] >>> 57);
        dst[dstPos + 0] = x[0] ^ x[2] ^ (x[2] << 1) ^ (x[2] << 2) ^ (x[2] << 7);
        dst[dstPos + 1] = x[1] ^ (x[2] >>> 63) ^ (x[2] >>> 62) ^ (x[2] >>> 57);
        dst[dstPos + 1] = dst[dstPos + 1] ^ x[3] ^ (x[3] << 1) ^ (x[3] << 2) ^ (x[3] << 7);
        dst[dstPos + 0] = dst[dstPos + 0] ^ r2 ^ (r2 << 1) ^ (r2 << 2) ^ (r2 << 7);
        dst[dstPos + 1] = dst[dstPos + 1] ^ (r2 >>> 63) ^ (r2 >>> 62) ^ (r2 >>> 57);
        r2 = 0;
    }

    /* acc * r -> acc
    */
    public void star(byte[] r) {
        long pa[] = new long[2];
        long paxs[] = new long[4];

        pa[0] = LongBytesCvt.bytesToLong(r, 0);
        pa[1] = LongBytesCvt.bytesToLong(r, 8);
        // The full product is buffered in paxs, so acc can be both a factor and the reduction
        // target.
        BeltGf.pmul128x128(acc, pa, paxs, 0);
        BeltGf.reduce_128_7_2_1(paxs, acc, 0);
        Arrays.fill(pa, 0);
        Arrays.fill(paxs, 0);
    }

    /*  Байт posInBlock аккумулятора ^= b.
     */
    public void xor(int posInBlock, byte b) {
        // posInBlock runs 0..15, and bytes fill each word from the low end; for example, byte 9
        // goes to acc[1] bits 8..15.
        acc[posInBlock / 8] ^= (b & 0xFFL) << ((posInBlock % 8) * 8);
    }

    /**
     * acc ^= (lo, hi)
     */
    public void xor(long lo, long hi) {
        acc[0] ^= lo;
        acc[1] ^= hi;
    }

    public final void copyTo(byte dst[], int dstOff) {
        LongBytesCvt.copyLongToBytes(acc[0], dst, dstOff);
        LongBytesCvt.copyLongToBytes(acc[1], dst, dstOff + 8);
    }

//
//----- Для отладки ----------------------------------------------
//

    protected final String debugGetAcc() {
        String res = "";
        res += HexIntsCvt.int2Hex((int) acc[0]);
        res += HexIntsCvt.int2Hex((int) (acc[0] >>> 32));
        res += HexIntsCvt.int2Hex((int) acc[1]);
        res += HexIntsCvt.int2Hex((int) (acc[1] >>> 32));
        return res;
    }


}
