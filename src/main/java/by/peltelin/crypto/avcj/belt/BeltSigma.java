/*
 * Builds two feed-forward steps on BeltBlock.enc over a 16-word input u. S1 enciphers x = u[8..11]
 * XOR u[12..15] and XORs the result with x. S2 uses S1's 4-word output to make the second
 * arguments for enciphering u[0..3] and u[4..7], and XORs each result with its own input.
 */
package by.peltelin.crypto.avcj.belt;

import java.util.Arrays;

class BeltSigma {
    /**
     * u needs at least 16 words and dst at least 4. dst ends as x XOR enc(x), with u as the second
     * argument to enc.
     */
    public static final void S1(int[] u, int[] dst) {
        int[] block = new int[4];
        block[0] = u[8];
        block[1] = u[9];
        block[2] = u[10];
        block[3] = u[11];
        block[0] ^= u[12];
        block[1] ^= u[13];
        block[2] ^= u[14];
        block[3] ^= u[15];

        dst[0] = block[0];
        dst[1] = block[1];
        dst[2] = block[2];
        dst[3] = block[3];

        BeltBlock.enc(block, u);

        dst[0] ^= block[0];
        dst[1] ^= block[1];
        dst[2] ^= block[2];
        dst[3] ^= block[3];
        Arrays.fill(block, 0);

    }

    public static final void S2(int[] u, int[] s1, int[] dst) {
        // copyOf pads to 8 words, so t1 becomes s1[0..3] || u[12..15] and t2 becomes ~s1[0..3] ||
        // u[8..11]. dst needs 8 words.
        int[] t1 = Arrays.copyOf(s1, 8);
        int[] t2 = new int[8];
        int[] r2 = new int[4];

        t2[0] = ~t1[0];
        t2[1] = ~t1[1];
        t2[2] = ~t1[2];
        t2[3] = ~t1[3];
        t1[4] = u[12];
        t1[5] = u[13];
        t1[6] = u[14];
        t1[7] = u[15];
        t2[4] = u[8];
        t2[5] = u[9];
        t2[6] = u[10];
        t2[7] = u[11];

        dst[0] = u[0];
        dst[1] = u[1];
        dst[2] = u[2];
        dst[3] = u[3];
        dst[4] = u[4];
        dst[5] = u[5];
        dst[6] = u[6];
        dst[7] = u[7];

        r2[0] = u[4];
        r2[1] = u[5];
        r2[2] = u[6];
        r2[3] = u[7];

        // dst[4..7] are overwritten from r2 below, whatever enc does to them.
        BeltBlock.enc(dst, t1);

        dst[0] ^= u[0];
        dst[1] ^= u[1];
        dst[2] ^= u[2];
        dst[3] ^= u[3];

        BeltBlock.enc(r2, t2);
        r2[0] ^= u[4];
        r2[1] ^= u[5];
        r2[2] ^= u[6];
        r2[3] ^= u[7];
        dst[4] = r2[0];
        dst[5] = r2[1];
        dst[6] = r2[2];
        dst[7] = r2[3];

        Arrays.fill(t2, 0);
        Arrays.fill(r2, 0);
    }
}
