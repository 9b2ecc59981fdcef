package by.peltelin.crypto.avcj.belt;

import by.peltelin.crypto.avcj.utils.IntsBytesCvt;

import java.security.InvalidParameterException;
import java.util.Arrays;

/**
 * Ключ БелТ.
 */
public class BeltKey {

    public final static int SIZE = 32; // 256 бит
    private int val[] = new int[SIZE >> 2];

    /**
     * Формирование значения ключа.
     * Формируется слово значения ключа из 16, 24 или 32 байт. Если размер ключа 16 или 24 байта,
     * то его значение дополняется до 32 байт.
     *
     * @param k значение ключа
     */
    public BeltKey(byte[] k) {
        // A 16-byte key is repeated. For a 24-byte key, word 6 is the XOR of words 0..2 and word 7
        // the XOR of words 3..5. Other lengths throw.
        switch (k.length) {
            case 16:
                IntsBytesCvt.copyBytesToInts(k, val);
                val[4] = val[0];
                val[5] = val[1];
                val[6] = val[2];
                val[7] = val[3];
                break;
            case 24:
                IntsBytesCvt.copyBytesToInts(k, val);
                val[6] = val[0] ^ val[1] ^ val[2];
                val[7] = val[3] ^ val[4] ^ val[5];
                break;
            case 32:
                IntsBytesCvt.copyBytesToInts(k, val);
                break;
            default:
                throw new InvalidParameterException("Invalid key length");
        }
    }

    /**
     *  Значение ключа
     */
    public int[] getEncoded() {
        // Returns a copy, so callers can wipe it without touching val.
        return val.clone();
    }

    /**
     *  Значение ключа
     */
    public void copyEncoded(int[] dst) {
        // dst must hold at least 8 ints.
        System.arraycopy(val, 0, dst, 0, val.length);
    }

    /**
     * Обнуление ключа
     */
    public void clean() {
        Arrays.fill(val, 0);
    }
}
