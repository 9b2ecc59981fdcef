package by.peltelin.crypto.avcj.belt;

import by.peltelin.crypto.avcj.utils.IntsBytesCvt;

import java.util.Arrays;

/**
 * Реализация алгоритма бесключевого хеширования.
 * (Алгоритм вычисления значения хэш-функции входной последовательности байтов).
 * <p>
 * Реализация соответствует алгоритму belt-hash.
 * <p>
 * Длина входных данных не должна превышать (2 ^ 128) -1 бит.
 */
public class BeltMD {
    private static final int BLOCK_SIZE = 256 / 8; // 32 байта
    // значение инициализационного вектора хеширования (256 бит)
    private static final byte BELT_H_INIT[] =
            {
                    (byte) 0xB1, (byte) 0x94, (byte) 0xBA, (byte) 0xC8, (byte) 0x0A, (byte) 0x08,
                    (byte) 0xF5, (byte) 0x3B, (byte) 0x36, (byte) 0x6D, (byte) 0x00, (byte) 0x8E,
                    (byte) 0x58, (byte) 0x4A, (byte) 0x5D, (byte) 0xE4, (byte) 0x85, (byte) 0x04,
                    (byte) 0xFA, (byte) 0x9D, (byte) 0x1B, (byte) 0xB6, (byte) 0xC7, (byte) 0xAC,
                    (byte) 0x25, (byte) 0x2E, (byte) 0x72, (byte) 0xC2, (byte) 0x02, (byte) 0xFD,
                    (byte) 0xCE, (byte) 0x0D
            };
    private int[] h = new int[8];
    // Sigma
    private int[] s = new int[4];
    // Длина в битах (128-битный счётчик)
    private int[] length = new int[4];
    // Накопитель неполного блока размером BLOCK_SIZE
    private byte[] incompleteBlock = new byte[BLOCK_SIZE];
    private int incompleteBlockLen;  // Длина "incompleteBlock"


    public BeltMD() {
        reset();
    }

    // length = length + len (с переносом в старшие слова)
    private final void add(int len) {
        // 128-bit bit counter kept in 4 ints, low word first. The addition is unsigned via long.
        // Example: length[0] = 0xFFFFFF00 plus 256 gives length[0] = 0 and a carry into length[1].
        long newLSW = (len & 0xFFFFFFFFL) + (length[0] & 0xFFFFFFFFL);
        length[0] = (int) newLSW;
        // The carry is at most 1 and ripples up only while a word wraps to 0.
        if (newLSW > 0xFFFFFFFFL)
            if (++length[1] == 0)
                if (++length[2] == 0)
                    ++length[3];
    }

    //Update по блоку BLOCK_SIZE
    private final void doUpdateBlock(byte x[]) {
        int[] xh = new int[16];
        int[] t1 = new int[4];

        // xh = 8 words of the block followed by 8 words of h. S1 feeds the checksum s, and S2
        // writes the new h.
        IntsBytesCvt.copyBytesToInts(x, xh, 0, BLOCK_SIZE >> 2);
        System.arraycopy(h, 0, xh, (BLOCK_SIZE >> 2), BLOCK_SIZE >> 2);
        BeltSigma.S1(xh, t1);
        s[0] ^= t1[0];
        s[1] ^= t1[1];
        s[2] ^= t1[2];
        s[3] ^= t1[3];
        BeltSigma.S2(xh, t1, h);

        Arrays.fill(xh, 0);
        Arrays.fill(t1, 0);
    }

    // Обработка последнего (при необходимости дополненного нулями) блока
    // и запись значения хэш-функции в y
    private final void doUpdateFinalBlock(byte[] y) {
        int[] a = new int[8 * 2];
        int[] r = new int[8];
        // When the message length is 0 or a multiple of 32, no padding block is processed.
        if (incompleteBlockLen > 0) {
            // Добавить нули до BLOCK_SIZE (при необходимости)
            Arrays.fill(incompleteBlock, incompleteBlockLen, BLOCK_SIZE, (byte) 0);
            doUpdateBlock(incompleteBlock);
            // Добавить к общей длине
            add(incompleteBlockLen << 3); // << 3 => в битах
        }
        // [a]2 := [len]2 || s || [h]2
        a[0] = length[0];
        a[1] = length[1];
        a[2] = length[2];
        a[3] = length[3];
        a[4] = s[0];
        a[5] = s[1];
        a[6] = s[2];
        a[7] = s[3];
        a[8] = h[0];
        a[9] = h[1];
        a[10] = h[2];
        a[11] = h[3];
        a[12] = h[4];
        a[13] = h[5];
        a[14] = h[6];
        a[15] = h[7];

        int[] t1 = new int[4];
        BeltSigma.S1(a, t1);
        BeltSigma.S2(a, t1, r);

        // y must hold at least 32 bytes.
        BeltBlock.copyIntsToBytes(r, y); //[y]2 =r

        Arrays.fill(a, 0);
        Arrays.fill(r, 0);
        Arrays.fill(t1, 0);
    }

    /**
     * Завершить вычисления и вернуть значение бесключевого хеширования (256 бит)
     */
    public final byte[] getDigest() {
        byte[] y = new byte[32];
        copyDigest(y);
        return y;
    }

    /**
     * Завершить вычисления и записать значение бесключевого хеширования (256 бит) в to
     */
    public final void copyDigest(byte[] to) {
        doUpdateFinalBlock(to);
        // The object is reset after every digest, so it can be reused immediately.
        reset();
    }

    /**
     * Переход к первоначальному состоянию.
     */
    public final void reset() {
        Arrays.fill(s, 0);
        Arrays.fill(length, 0);
        Arrays.fill(incompleteBlock, (byte) 0);
        incompleteBlockLen = 0;
        BeltBlock.copyBytesToInts(BELT_H_INIT, h);
    }

    /**
     * Вычисление хэш функции для 1 байта
     */
    public final void update(byte c) {
        // Reaching 32 bytes triggers processing at once, so a full buffer is never kept between
        // calls.
        if (incompleteBlockLen < BLOCK_SIZE)
            incompleteBlock[incompleteBlockLen++] = c;
        if (incompleteBlockLen == BLOCK_SIZE) {
            doUpdateBlock(incompleteBlock);
            add(BLOCK_SIZE << 3); // << 3 => в битах
            incompleteBlockLen = 0;
        }
    }

    /**
     * @param input массив, содержащий часть байтов, для которой вычисляется значение бесключевого хеширования
     * @param offset смещение в input с которого начинается часть
     * @param len    длина части
     */
    public final void update(byte[] input, int offset, int len) {
        // Небольшой кусок
        if (incompleteBlockLen > 0) {
            // Strictly less: input that exactly fills the buffer is processed now.
            if (incompleteBlockLen + len < BLOCK_SIZE) {
                System.arraycopy(input, offset, incompleteBlock, incompleteBlockLen, len);
                incompleteBlockLen += len;
                return;
            } else {
                System.arraycopy(input, offset, incompleteBlock, incompleteBlockLen, BLOCK_SIZE - incompleteBlockLen);
                // incompleteBlockLen still holds the old fill here. It is overwritten at the end
                // of the method.
                offset += BLOCK_SIZE - incompleteBlockLen;
                len -= BLOCK_SIZE - incompleteBlockLen;
                doUpdateBlock(incompleteBlock);
                add(BLOCK_SIZE << 3); // << 3 => в битах
            }
        }
        // Большой кусочек
        while (len >= BLOCK_SIZE) {
            System.arraycopy(input, offset, incompleteBlock, 0, BLOCK_SIZE);
            doUpdateBlock(incompleteBlock);
            add(BLOCK_SIZE << 3); // << 3 => в битах
            offset += BLOCK_SIZE;
            len -= BLOCK_SIZE;
        }
        // Оставшийся маленький кусочек
        incompleteBlockLen = len;
        System.arraycopy(input, offset, incompleteBlock, 0, incompleteBlockLen);
    }
}
