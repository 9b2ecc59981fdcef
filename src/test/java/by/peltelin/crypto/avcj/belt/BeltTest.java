/*
 * Checks the Belt block cipher, counter mode, hash and MAC against fixed expected outputs. Keys,
 * plaintexts and sync values are all taken as slices of BeltBlock.H at fixed offsets, so the
 * expected bytes hold only while that table is unchanged.
 */
package by.peltelin.crypto.avcj.belt;

import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.HexFormat;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

// Контрольные примеры СТБ 34.101.31, приложение А (данные берутся из подстановки H)
class BeltTest {

    /**
     * Returns a copy, so a test can encrypt the slice in place without changing BeltBlock.H; if
     * from + len runs past the end, copyOfRange pads the copy with zeros.
     */
    private static byte[] h(int from, int len) {
        return Arrays.copyOfRange(BeltBlock.H, from, from + len);
    }

    private static byte[] hex(String s) {
        return HexFormat.of().parseHex(s);
    }

    @Test
    void blockEncryptsAndDecrypts() {
        // getEncoded turns the 32-byte key into the int[] form that enc and dec take; the slice at
        // 128 is also the key in the CTR and MAC tests.
        int[] key = new BeltKey(h(128, 32)).getEncoded();
        byte[] buf = h(0, 16);
        BeltBlock.enc(buf, key);
        assertArrayEquals(hex("69CCA1C93557C9E3D66BC3E0FA88FA6E"), buf);
        // Decrypting in place with the same key must give back the 16 bytes from offset 0, which
        // shows that enc and dec undo each other.
        BeltBlock.dec(buf, key);
        assertArrayEquals(h(0, 16), buf);
        buf = h(64, 16);
        BeltBlock.dec(buf, new BeltKey(h(160, 32)).getEncoded());
        assertArrayEquals(hex("0DC5300600CAB840B38448E5E993F421"), buf);
    }

    @Test
    void ctrCarriesGammaAcrossUpdates() {
        BeltCTR ctr = new BeltCTR();
        ctr.init(new BeltKey(h(128, 32)));
        ctr.reset(h(192, 16));
        byte[] buf = h(0, 48);
        // The split of 15, 7 and 26 bytes (48 in all) ends each call partway through a 16-byte
        // block, so the output matches only if each update goes on with the gamma left over from
        // the previous one.
        ctr.update(buf, 0, 15);
        ctr.update(buf, 15, 7);
        ctr.update(buf, 22, 26);
        assertArrayEquals(hex("52C9AF96FF50F64435FC43DEF56BD797D5B5B1FF79FB41257AB9CDF6E63E81F8"
                + "F00341473EAE409833622DE05213773A"), buf);
        ctr.init(new BeltKey(h(160, 32)));
        // This overload reads the sync value from BeltBlock.H starting at offset 208 instead of
        // from a copied slice.
        ctr.reset(BeltBlock.H, 208);
        buf = h(64, 44);
        // 44 bytes is not a multiple of 16, so the last block is used only in part.
        ctr.update(buf);
        assertArrayEquals(hex("DF181ED008A20F43DCBBB93650DAD34B389CDEE5826D40E2D4BD80F49A93F5D2"
                + "12F6333166456F169043CC5F"), buf);
    }

    @Test
    void hashAndMac() {
        BeltMD md = new BeltMD();
        // getDigest is called twice on one instance; the second expected digest covers only the 48
        // bytes fed as 11 + 37, so the test relies on getDigest leaving md ready for a new
        // message.
        md.update(BeltBlock.H, 0, 13);
        assertArrayEquals(hex("ABEF9725D4C5A83597A367D14494CC2542F20F659DDFECC961A3EC550CBA8C75"), md.getDigest());
        md.update(BeltBlock.H, 0, 11);
        md.update(BeltBlock.H, 11, 37);
        assertArrayEquals(hex("9D02EE446FB6A29FE5C982D4B13AF9D3E90861BC4CEF27CF306BFB0B174A154A"), md.getDigest());
        BeltHmac mac = new BeltHmac();
        mac.init(new BeltKey(h(128, 32)));
        mac.update(BeltBlock.H, 0, 13);
        assertArrayEquals(hex("7260DA60138F96C9"), mac.getHmac());
        // The test expects reset to keep the key from init, so the second MAC is over h(0, 48)
        // under the same key.
        mac.reset();
        mac.update(h(0, 48));
        assertArrayEquals(hex("2DAB59771B4B16D0"), mac.getHmac());
    }
}
