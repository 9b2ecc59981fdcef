/*
 * Big-endian helpers shared by the reader and writer. longToBytes keeps only the low len bytes of
 * a value, while the two readers rebuild a value from the first len bytes, most significant first.
 */
package by.peltelin.softwarecashdesk.fiscaltoken.impl.cheque.binary;

final class Util {

    static byte[] longToBytes(long l, int len) {
        byte[] result = new byte[len];

        // Fills the array from the last index backwards, so 258 with len 2 gives 01 02.
        for (int i = len - 1; i >= 0; i--) {
            result[i] = (byte) (l & 0xFFL);
            l >>= 8;
        }

        return result;
    }

    static long bytesToLong(byte[] b, int len) {
        long result = 0;

        for (int i = 0; i < len; i++) {
            result <<= 8;
            result |= (b[i] & 0xFF);
        }

        return result;
    }

    static int bytesToInt(byte[] bytes, int length) {
        int val = 0;

        if (length > 4) {
            throw new RuntimeException("Too big to fit in int");
        }

        for (int i = 0; i < length; i++) {
            val <<= 8;
            val |= bytes[i] & 0xFF;
        }

        return val;
    }

}
