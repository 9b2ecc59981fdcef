/*
 * Thin static wrappers over java.util.Base64 that encode without line breaks and decode input with
 * whitespace removed first.
 */
package by.peltelin.softwarecashdesk.util;

/**
 * Base64 (стандартный алфавит, с дополнением, без переносов строк).
 */
public final class Base64 {

    private Base64() {
    }

    public static String encodeBase64ToString(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decodeBase64(String data) {
        // Input split across lines decodes as if joined. Other invalid characters still make the
        // decoder throw IllegalArgumentException.
        return java.util.Base64.getDecoder().decode(data.replaceAll("\\s", ""));
    }
}
