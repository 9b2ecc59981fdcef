/*
 * Static guards and conversions. The checks throw IllegalStateException when a value is already
 * set, missing, or an empty list. There is an uppercase hex encoder for byte arrays, and parsing
 * plus range checks for values that must fit in 32 unsigned bits. stringToUnsignedInt relies on
 * checkUnsignedInt for its range test.
 */
package by.peltelin.softwarecashdesk.util;

import java.util.List;

public class TokenUtil {

    private static final long INT_MASK = 0xFFFFFFFFL;
    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    private TokenUtil() {
    }

    public static void checkAlreadySet(Object o, String name) {
        if (o != null) {
            throw new IllegalStateException(name + " has been already set");
        }
    }

    public static void checkNotNull(Object o, String name) {
        if (o == null) {
            throw new IllegalStateException(name + " should be already set");
        }
    }

    public static void checkNotEmpty(List o, String name) {
        if (o == null || o.isEmpty()) {
            throw new IllegalStateException(name + " should be already set");
        }
    }

    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            // Each byte gives two uppercase digits, high nibble first; masking with 0xFF first
            // stops negative bytes from sign-extending, so byte -1 gives v = 255 and "FF".
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static long stringToUnsignedInt(String value, String name) {
        if ((value == null) || value.isEmpty()) {
            throw new IllegalArgumentException(name + " can't be empty");
        }
        long longValue;
        try {
            longValue = Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(name + " value \"" + value + "\" should be a number");
        }
        checkUnsignedInt(longValue, name);
        return longValue;
    }

    public static void checkUnsignedInt(long value, String name) {
        // True only when the upper 32 bits are zero, i.e. 0 to 4294967295; -1 masks to 4294967295,
        // differs from itself, and throws.
        if ((value & INT_MASK) != value) {
            throw new IllegalArgumentException(
                String.format("%s value (%s) is outside for an unsigned integer value", name, value));
        }
    }

}
