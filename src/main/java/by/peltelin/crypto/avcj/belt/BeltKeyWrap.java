package by.peltelin.crypto.avcj.belt;

import java.util.Arrays;

/**
 * Защита (упаковка) ключевой информации с использованием ключа БелТ.
 */
public class BeltKeyWrap {

    private int keyValue[] = new int[8];
    private byte[] ivValue = new byte[16];
    public static final int IV_SIZE = 16;

    /**
     * @param key - ключ
     * @param iv  - вектор IV размером IV_SIZE
     */
    public void init(BeltKey key, byte[] iv) {
        key.copyEncoded(keyValue);
        // Only the first IV_SIZE bytes of iv are used, so iv must be at least 16 bytes.
        System.arraycopy(iv, 0, ivValue, 0, IV_SIZE);
    }

    // упаковка данных x
    public byte[] Wrap(byte[] x) {
        return Wrap(x, null);
    }

    // обнуление ключа
    public void clean() {
        Arrays.fill(keyValue, 0);
    }

    // упаковка объединения данных x1 || x2
    public byte[] Wrap(byte[] x1, byte[] x2) {

        int len = x1.length;
        if (x2 != null) len += x2.length;

        // The output is always 16 bytes longer than x1 || x2.
        byte res[] = new byte[(len + IV_SIZE)];
        // n = number of 16-byte blocks in x || IV, rounded up. Example: len 20 gives (35 / 16) + 1
        // = 3.
        int n = ((len + IV_SIZE - 1) / IV_SIZE) + 1;
        //1. объединение - 1.1. объединение данных x = x1 || x2
        System.arraycopy(x1, 0, res, 0, x1.length);
        if (x2 != null)
            System.arraycopy(x2, 0, res, x1.length, x2.length);

        //объединение - 1.2. М = x || IV
        System.arraycopy(ivValue, 0, res, len, IV_SIZE);

        //2. Раунды преобразования
        byte s[] = new byte[16];
        byte t[] = new byte[16];
        for (int i = 1; i <= 2 * n; i++) {
            Arrays.fill(s, (byte) 0);
            // XORs blocks 0..n-2, which start at multiples of 16. The last block is always the 16
            // bytes starting at len.
            for (int j = 0; j < n - 1; j++) {
                // s ^= j-й блок
                int kr = j * 16;
                for (int ks = 0; ks < 16; ks++) {
                    s[ks] ^= res[kr];
                    kr++;
                }
            }
            // Сохраняем сумму блоков
            System.arraycopy(s, 0, t, 0, 16);
            // Шифруем сумму
            BeltBlock.enc(s, keyValue);

            int kr = len;
            for (int ks = 0; ks < 16; )
                res[kr++] ^= s[ks++];

            // Добавляем номер раунда i в блок, начинающийся с позиции len
            kr = len;
            // The round number i is added into the first 4 bytes of the last block, low byte
            // first.
            res[kr++] ^= (byte) i;
            res[kr++] ^= (byte) (i >>> 8);
            res[kr++] ^= (byte) (i >>> 16);
            res[kr++] ^= (byte) (i >>> 24);

            // Сдвигаем данные на один блок влево
            System.arraycopy(res, 16, res, 0, len);
            // Последний блок
            System.arraycopy(t, 0, res, len, 16);
        }
        return res;
    }
}
