// Stand-in for the fiscal token: the byte layouts of its requests, replies and documents (blobs and command integers
// little-endian; numbers inside documents big-endian; sum = 5-byte whole part with the sign in bit 7, then hundredths;
// date = MM DD YY hh mm ss).
package stubs.token;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.time.DateTimeException;
import java.time.LocalDateTime;
import java.util.Arrays;

final class Wire {
    static final Charset CP1251 = Charset.forName("CP1251");

    private Wire() {
    }

    /** Reads the content of a request. */
    static final class In {
        private final byte[] data;
        private int pos;

        In(byte[] data) {
            this.data = data;
        }

        byte[] bytes(int n) throws Refusal {
            if (pos + n > data.length) {
                throw new Refusal(Refusal.INCORRECT_PARAM_SIZE);
            }
            pos += n;
            return Arrays.copyOfRange(data, pos - n, pos);
        }

        int u8() throws Refusal {
            return bytes(1)[0] & 0xFF;
        }

        long le(int n) throws Refusal {
            byte[] b = bytes(n);
            long v = 0;
            for (int i = n - 1; i >= 0; i--) {
                v = v << 8 | (b[i] & 0xFF);
            }
            return v;
        }

        byte[] blob() throws Refusal {
            return bytes((int) le(2));
        }

        String currency() throws Refusal {
            return new String(blob(), CP1251);
        }

        /** A sum sent as a blob. */
        long sum() throws Refusal {
            byte[] b = blob();
            if (b.length != 6) {
                throw new Refusal(Refusal.INCORRECT_PARAM_SIZE);
            }
            return Wire.sum(b, 0);
        }

        boolean more() {
            return pos < data.length;
        }
    }

    /** Writes a reply or a document. */
    static final class Out {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Out raw(byte[] b) {
            out.writeBytes(b);
            return this;
        }

        Out be(long v, int n) {
            for (int i = n - 1; i >= 0; i--) {
                out.write((int) (v >>> (8 * i)));
            }
            return this;
        }

        Out le(long v, int n) {
            for (int i = 0; i < n; i++) {
                out.write((int) (v >>> (8 * i)));
            }
            return this;
        }

        Out blob(byte[] b) {
            return le(b.length, 2).raw(b);
        }

        Out sum(long cents) {
            long abs = Math.abs(cents);
            byte[] whole = new Out().be(abs / 100, 5).bytes();
            if (cents < 0) {
                whole[0] |= (byte) 0x80;
            }
            return raw(whole).be(abs % 100, 1);
        }

        byte[] bytes() {
            return out.toByteArray();
        }
    }

    static long be(byte[] b, int off, int n) {
        long v = 0;
        for (int i = 0; i < n; i++) {
            v = v << 8 | (b[off + i] & 0xFF);
        }
        return v;
    }

    /** Sum in hundredths. */
    static long sum(byte[] b, int off) {
        long whole = be(b, off, 5) & 0x7FFFFFFFFFL;
        long cents = whole * 100 + (b[off + 5] & 0xFF);
        return (b[off] & 0x80) != 0 ? -cents : cents;
    }

    static LocalDateTime date(byte[] b, int off) throws Refusal {
        try {
            return LocalDateTime.of(2000 + b[off + 2], b[off], b[off + 1], b[off + 3], b[off + 4], b[off + 5]);
        } catch (DateTimeException | ArrayIndexOutOfBoundsException e) {
            throw new Refusal(Refusal.BAD_DATE_TIME);
        }
    }

    static byte[] date(LocalDateTime t) {
        return new byte[]{(byte) t.getMonthValue(), (byte) t.getDayOfMonth(), (byte) (t.getYear() % 100),
                (byte) t.getHour(), (byte) t.getMinute(), (byte) t.getSecond()};
    }
}
