/*
 * Turns bytes into lowercase hex, two characters per byte.
 */
package by.peltelin.crypto.conscrypt.util;

import java.util.HexFormat;

public final class Hex {

    private Hex() {
    }

    public static String encodeHexString(byte[] data) {
        return HexFormat.of().formatHex(data);
    }
}
