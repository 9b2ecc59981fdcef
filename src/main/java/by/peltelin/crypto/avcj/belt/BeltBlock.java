/*
 * Implements a 16-byte block cipher working on four 32-bit words under an eight-word key. The
 * static initializer builds table H once from hex text. G applies H to each byte of a word and
 * then rotates the word. rounds runs eight rounds that mix those G outputs with key words picked
 * modulo 8. The int[] enc/dec variants work on words in place, while the byte[] variants convert
 * through IntsBytesCvt, run the same rounds and write the result back.
 */
package by.peltelin.crypto.avcj.belt;

import by.peltelin.crypto.avcj.utils.IntsBytesCvt;

import java.util.Arrays;

/**
 * Алгоритм блочного шифрования belt-block (СТБ 34.101.31, 6.1).
 * Блок - 4 слова, ключ - 8 слов (little-endian).
 */
final class BeltBlock {

    // Подстановка H
    static final byte[] H = new byte[256];

    static {
        String h = "B194BAC80A08F53B366D008E584A5DE48504FA9D1BB6C7AC252E72C202FDCE0D"
                + "5BE3D61217B96181FE6786AD716B890B5CB0C0FF33C356B835C405AED8E07F99"
                + "E12BDC1AE28257EC703FCCF095EE8DF1C1AB76389FE678CAF7C6F860D5BB9C4F"
                + "F33C657B637C306ADD4EA7799EB23D313E98B56E27D3BCCF591E181F4C5AB793"
                + "E9DEE72C8F0C0FA62DDB49F46F73964706075316ED247A3739CBA38303A98BF6"
                + "92BD9B1CE5D141015445FBC95E4D0EF2682080AA227D642F2687F93490405511"
                + "BE32971343FC9A48A02A885F194B09A17ECDA4D01544AF8CA58450BF66D2E88A"
                + "A2D7465242A8DFB36974C551EB232921D4EFD9B43A622875911410EA776CDA1D";
        // Entry i is parsed from characters 2i and 2i+1 as one hex byte. The cast keeps the low 8
        // bits, so parsed values above 127 are stored as negative bytes.
        for (int i = 0; i < 256; i++)
            H[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
    }

    /**
     * The class holds only static members, so it is never instantiated.
     */
    private BeltBlock() {
    }

    // G_r(u): подстановка H побайтно и циклический сдвиг влево на r бит
    private static int G(int u, int r) {
        // H entries are signed bytes, so each is masked with 0xFF before shifting. u >>> 24
        // already lies in 0..255, so it needs no mask.
        int v = (H[u & 0xFF] & 0xFF) | (H[(u >>> 8) & 0xFF] & 0xFF) << 8
                | (H[(u >>> 16) & 0xFF] & 0xFF) << 16 | (H[u >>> 24] & 0xFF) << 24;
        return Integer.rotateLeft(v, r);
    }

    // Такты зашифрования (decrypt == false) или расшифрования блока x[0..3] на месте
    private static void rounds(int[] x, int[] key, boolean decrypt) {
        int a = x[0], b = x[1], c = x[2], d = x[3], e, t;
        for (int n = 0; n < 8; n++) {
            int i = decrypt ? 8 - n : n + 1;
            // Encryption uses key indices 7(i-1) upward, so round 1 takes words 0..6 and round 2
            // takes 7,0,1,...,5. Decryption walks downward from 7i-1, so i=8 starts at 55 and
            // takes 7,6,...,1. The lowest index reached is 6-6=0, so % never sees a negative
            // value.
            int k = decrypt ? 7 * i - 1 : 7 * i - 7; // номер первого тактового ключа
            int s = decrypt ? -1 : 1;
            // The additions wrap modulo 2^32 through int overflow.
            b ^= G(a + key[k % 8], 5);
            c ^= G(d + key[(k + s) % 8], 21);
            a -= G(b + key[(k + 2 * s) % 8], 13);
            // The XOR with i mixes the round number, 1..8, into each round.
            e = G(b + c + key[(k + 3 * s) % 8], 21) ^ i;
            b += e;
            c -= e;
            d += G(c + key[(k + 4 * s) % 8], 13);
            b ^= G(a + key[(k + 5 * s) % 8], 21);
            c ^= G(d + key[(k + 6 * s) % 8], 5);
            t = a; a = b; b = t;
            t = c; c = d; d = t;
            if (decrypt) {
                t = a; a = d; d = t;
            } else {
                t = b; b = c; c = t;
            }
        }
        // The two directions finish with different word orders, matching their different swap
        // steps inside the loop.
        if (decrypt) {
            x[0] = c; x[1] = a; x[2] = d; x[3] = b;
        } else {
            x[0] = b; x[1] = d; x[2] = a; x[3] = c;
        }
    }

    /**
     * Зашифрование блока block[0..3] на месте ключом key[0..7].
     */
    static void enc(int[] block, int[] key) {
        rounds(block, key, false);
    }

    /**
     * Расшифрование блока block[0..3] на месте ключом key[0..7].
     */
    static void dec(int[] block, int[] key) {
        rounds(block, key, true);
    }

    /**
     * Зашифрование 16 байтов block на месте.
     */
    static void enc(byte[] block, int[] key) {
        crypt(block, key, false);
    }

    /**
     * Расшифрование 16 байтов block на месте.
     */
    static void dec(byte[] block, int[] key) {
        crypt(block, key, true);
    }

    private static void crypt(byte[] block, int[] key, boolean decrypt) {
        int[] x = new int[4];
        IntsBytesCvt.copyBytesToInts(block, x);
        rounds(x, key, decrypt);
        copyIntsToBytes(x, block);
        // Clears the temporary words so the block value does not linger in them.
        Arrays.fill(x, 0);
    }

    static void copyIntsToBytes(int[] src, byte[] dst) {
        IntsBytesCvt.copyIntsToBytes(src, dst);
    }

    static void copyBytesToInts(byte[] src, int[] dst) {
        IntsBytesCvt.copyBytesToInts(src, dst);
    }
}
