package by.peltelin.crypto.avcj.belt;

import by.peltelin.crypto.avcj.utils.IntsBytesCvt;

import java.util.Arrays;

/**
 * BeltHmac.
 * Выработка имитовставки на основе блочного шифрования БелТ при обработке
 * некоторого блока данных (файла).
 * <p>
 * При выработке имитовставки используется ключ длиной 16, 24 или 32 байта.
 * Имитовставка представляет собой последовательность из восьми байтов.
 */
public class BeltHmac {
    public final static int SIZE = 8;  // длина имитовставки в байтах
    /**
     * copyEncoded writes 8 key words. The array is sized by SIZE, which is also 8.
     */
    private int keyValue[] = new int[SIZE];
    private int[] s = new int[4];
    private int[] r = new int[4];
    private byte[] block = new byte[16];
    int blockLen;   // длина блока

    /**
     * Инициализация алгоритма на основе ключа.
     *
     * @param key ключ
     */
    public void init(BeltKey key) {
        key.copyEncoded(keyValue);
        reset();
    }

    /**
     * Переход к начальному состоянию
     */
    public void reset() {
        Arrays.fill(s, 0);
        Arrays.fill(r, 0);
        // r = encryption of the zero block under the key. Its words mask the final block.
        BeltBlock.enc(r, keyValue);
        Arrays.fill(block, (byte) 0);
        blockLen = 0;
    }

    /**
     * Обнуление ключа и состояния
     */
    public void clean() {
        Arrays.fill(keyValue, 0);
        Arrays.fill(s, 0);
        Arrays.fill(r, 0);
        Arrays.fill(block, (byte) 0);
    }

    /**
     * Обработка одного блока
     */
    private void doUpdate(byte[] in, int off) {
        s[0] ^= IntsBytesCvt.bytesToInt(in, off + 0);
        s[1] ^= IntsBytesCvt.bytesToInt(in, off + 4);
        s[2] ^= IntsBytesCvt.bytesToInt(in, off + 8);
        s[3] ^= IntsBytesCvt.bytesToInt(in, off + 12);
        BeltBlock.enc(s, keyValue);
    }

    /**
     * Завершение вычислений
     */
    private void doFinalBlock() {
        // A partial final block, including an empty message, gets a 0x80 byte, zero padding and
        // one set of r words. A full block gets a different set, so the two cases cannot coincide.
        if (blockLen < 16) {
            block[blockLen] = (byte) 0x80;
            blockLen++;
            // At blockLen 15 the 0x80 byte fills the block, so there is nothing to zero.
            if (blockLen < 16)
                Arrays.fill(block, blockLen, 16, (byte) 0);
            s[0] = s[0] ^ (IntsBytesCvt.bytesToInt(block, 0)) ^ (r[0]) ^ (r[3]);
            s[1] = s[1] ^ (IntsBytesCvt.bytesToInt(block, 4)) ^ (r[0]);
            s[2] = s[2] ^ (IntsBytesCvt.bytesToInt(block, 8)) ^ (r[1]);
            s[3] = s[3] ^ (IntsBytesCvt.bytesToInt(block, 12)) ^ (r[2]);
        } else {
            s[0] = s[0] ^ (IntsBytesCvt.bytesToInt(block, 0)) ^ (r[1]);
            s[1] = s[1] ^ (IntsBytesCvt.bytesToInt(block, 4)) ^ (r[2]);
            s[2] = s[2] ^ (IntsBytesCvt.bytesToInt(block, 8)) ^ (r[3]);
            s[3] = s[3] ^ (IntsBytesCvt.bytesToInt(block, 12)) ^ (r[0]) ^ (r[1]);
        }
        BeltBlock.enc(s, keyValue);
    }

    /**
     * Добавить часть данных.
     * Метод уместно использовать в случаях, когда нет возможности поместить все данные в один массив
     * или для экономии памяти.
     */
    public void update(byte[] in) {
        update(in, 0, in.length);
    }

    /**
     * Добавить часть данных.
     * Метод уместно использовать в случаях, когда нет возможности поместить все данные в один массив
     * или для экономии памяти.
     */
    public void update(byte[] in, int pos, int len) {
        int inLen = len;
        // Input that fits, even exactly filling the buffer, is only buffered. That way the last
        // block always waits for doFinalBlock. len 0 returns here.
        if (inLen <= 16 - blockLen) {
            System.arraycopy(in, pos, block, blockLen, inLen);
            blockLen += inLen;
            return;
        }
        int FirstBlockLen;
        int NextBlocksOff;
        int NextBlocksLen;
        int LastBlockOff;
        int LastBlockLen;
        //первый блок обработать если нужно
        if (blockLen > 0) {
            FirstBlockLen = 16 - blockLen;
            System.arraycopy(in, pos, block, blockLen, FirstBlockLen);
            NextBlocksOff = pos + FirstBlockLen;
            // Rounds down to a multiple of 16. Example: blockLen 5, len 40 gives a first part of
            // 11, 16 bytes of whole blocks and a last part of 13.
            NextBlocksLen = (inLen - FirstBlockLen) >> 4 << 4;
            LastBlockOff = NextBlocksOff + NextBlocksLen;
            LastBlockLen = inLen - FirstBlockLen - NextBlocksLen;
        } else {
            //первоначально обработать все блоки за исключением последнего
            NextBlocksOff = pos;
            NextBlocksLen = inLen >> 4 << 4;
            LastBlockOff = NextBlocksOff + NextBlocksLen;
            LastBlockLen = inLen - NextBlocksLen;
        }
        // When the rest is whole blocks, one is held back. Example: blockLen 0, len 32 processes
        // 16 bytes and keeps 16.
        if (LastBlockLen == 0 && NextBlocksLen > 0) { //последний блок должен иметь ненулевую длину
            NextBlocksLen -= 16;
            LastBlockOff = NextBlocksOff + NextBlocksLen;
            LastBlockLen = 16;
        }
        // Обработать первый блок если нужно
        if (blockLen > 0)
            doUpdate(block, 0);
        // Обработать следующие блоки
        while (NextBlocksOff < LastBlockOff) {
            doUpdate(in, NextBlocksOff);
            NextBlocksOff += 16;
        }
        //Последний блок нужно сохранить для следующих байтов или doFinalBlock()
        blockLen = LastBlockLen;
        if (blockLen > 0) {
            System.arraycopy(in, LastBlockOff, block, 0, blockLen);
        }
    }

    /**
     * Завершить вычисление и вернуть HMAС
     */
    public byte[] getHmac() {
        byte[] hmac = new byte[SIZE];
        // doFinalBlock changes s and nothing resets it. Call reset() before computing again.
        doFinalBlock();
        // Only the first SIZE bytes of the 16-byte state are returned.
        IntsBytesCvt.copyIntsToBytes(s, hmac, SIZE);
        return hmac;
    }

    /**
     * Сравнить hmac
     */
    public boolean hmacEquals(byte h[], int pos) {
        // The state is finalized even when the length check fails.
        byte[] hmac = getHmac();
        if ((h.length - pos) < SIZE)
            return false;
        int diff = 0;
        // Every byte is checked with no early exit, so timing does not depend on where the first
        // mismatch is.
        for (int i = 0; i < SIZE; i++) {
            diff |= hmac[i] ^ h[pos + i];
        }
        return diff == 0;
    }

    /**
     * Скопировать hmac
     */
    public void hmacCopy(byte[] to, int pos) {
        byte[] hmac = getHmac();
        System.arraycopy(hmac, 0, to, pos, hmac.length);
    }
}
