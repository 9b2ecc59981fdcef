package by.peltelin.crypto.avcj.belt;

import by.peltelin.crypto.avcj.utils.IntsBytesCvt;

import java.util.Arrays;

/**
 * Шифрование в режиме счетчика (belt-ctr).
 * Зашифрование и расшифрование совпадают: данные складываются с гаммой на месте.
 */
public class BeltCTR {

    private int[] keyValue = new int[8];
    private int[] s = new int[4];            // счетчик
    private byte[] gamma = new byte[16];     // текущий блок гаммы
    private int gammaPos = 16;               // использовано байтов гаммы

    /**
     * Инициализация алгоритма на основе ключа.
     */
    public void init(BeltKey key) {
        key.copyEncoded(keyValue);
    }

    /**
     * Новая синхропосылка iv[0..15].
     */
    public void reset(byte[] iv) {
        reset(iv, 0);
    }

    /**
     * Новая синхропосылка buf[pos..pos+15].
     */
    public void reset(byte[] buf, int pos) {
        IntsBytesCvt.copyBytesToInts(buf, s, pos, 4);
        BeltBlock.enc(s, keyValue);
        gammaPos = 16;
    }

    public void update(byte[] buf) {
        update(buf, 0, buf.length);
    }

    /**
     * Зашифрование (расшифрование) buf[off..off+len-1] на месте.
     */
    public void update(byte[] buf, int off, int len) {
        for (int i = 0; i < len; i++) {
            if (gammaPos == 16) {
                // s <- s + 1 (mod 2^128), гамма <- belt-block(s)
                for (int j = 0; j < 4 && ++s[j] == 0; j++)
                    ;
                IntsBytesCvt.copyIntsToBytes(s, gamma);
                BeltBlock.enc(gamma, keyValue);
                gammaPos = 0;
            }
            buf[off + i] ^= gamma[gammaPos++];
        }
    }

    /**
     * Обнуление ключа и состояния
     */
    public void clean() {
        Arrays.fill(keyValue, 0);
        Arrays.fill(s, 0);
        Arrays.fill(gamma, (byte) 0);
        gammaPos = 16;
    }
}
