/*
 * Encrypts or decrypts a byte array in place, 16 bytes at a time with BeltBlock under one key.
 * init must run first, because update reads the key words and the direction that init sets. A tail
 * shorter than 16 bytes trades places with the start of the last processed block, which is then
 * processed again, so the output has the same length as the input.
 */
package by.peltelin.crypto.avcj.belt;

/**
 * реализация режима работы BeltECB.
 *
 */
public class BeltECB {

    private int keyValue[];
    /**
     * Only ENCRYPT_MODE encrypts; any other value takes the decryption branch in update.
     */
    private int opmode;
    public static final int ENCRYPT_MODE = 1;   // режим шифрования
    public static final int DECRYPT_MODE = 2;   // режим расшифровывания

    /**
     * Инициализация алгоритма
     *
     * @param opmode режим работы
     * @param key значение ключа
     */
    public void init(int opmode, BeltKey key) {
        keyValue = key.getEncoded();
        this.opmode = opmode;
    }

    /**
     * Шифрование или расшифровывание input на месте.
     * Неполный последний блок обрабатывается с заимствованием байтов предыдущего блока.
     */
    public void update(byte[] input) {

        int inputLen = input.length;

        if (inputLen == 0) return;
        // A non-empty input under 16 bytes throws, because a tail needs a whole block before it to
        // borrow from.
        if ((inputLen % 16 != 0) && (inputLen < 16))
            throw new IllegalArgumentException("Illegal input length");

        byte incompleteBlock[] = new byte[16];
        int i = 0;

        if (opmode == ENCRYPT_MODE) {
            while (inputLen >= 16) {
                System.arraycopy(input, i, incompleteBlock, 0, 16);
                BeltBlock.enc(incompleteBlock, keyValue);
                System.arraycopy(incompleteBlock, 0, input, i, 16);
                inputLen -= 16;
                i += 16;
            }
            // With 20 bytes, bytes 0..15 are encrypted first, leaving inputLen 4 and i 16.
            // Ciphertext bytes 0..3 then swap with plain bytes 16..19, and bytes 0..15 are
            // encrypted again.
            if (inputLen > 0) {
                System.arraycopy(input, i - 16, incompleteBlock, 0, inputLen);
                System.arraycopy(input, i, input, i - 16, inputLen);
                System.arraycopy(incompleteBlock, 0, input, i, inputLen); // окончание процедуры обмена
                System.arraycopy(input, i - 16, incompleteBlock, 0, 16);
                BeltBlock.enc(incompleteBlock, keyValue);
                System.arraycopy(incompleteBlock, 0, input, i - 16, 16);
            }
        } else {
            while (inputLen >= 16) {
                System.arraycopy(input, i, incompleteBlock, 0, 16);
                BeltBlock.dec(incompleteBlock, keyValue);
                System.arraycopy(incompleteBlock, 0, input, i, 16);
                inputLen -= 16;
                i += 16;
            }
            // With 20 bytes, the first decryption leaves the plain tail in bytes 0..3. The swap
            // brings back the four stored ciphertext bytes, and decrypting bytes 0..15 again
            // restores the first block.
            if (inputLen > 0) {
                System.arraycopy(input, i - 16, incompleteBlock, 0, inputLen);
                System.arraycopy(input, i, input, i - 16, inputLen);
                System.arraycopy(incompleteBlock, 0, input, i, inputLen); // окончание процедуры обмена
                System.arraycopy(input, i - 16, incompleteBlock, 0, 16);
                BeltBlock.dec(incompleteBlock, keyValue);
                System.arraycopy(incompleteBlock, 0, input, i - 16, 16);
            }
        }
    }
}
