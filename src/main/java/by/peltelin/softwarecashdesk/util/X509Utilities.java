/*
 * Reads thisUpdate, nextUpdate and the CRL number extension of an X509CRL into a plain CRLInfo
 * holder. A small DER reader decodes the extension bytes: it accepts an optional OCTET STRING
 * wrapper and then one INTEGER, each with a one-byte length. A value the reader rejects becomes
 * zero, while an absent extension leaves the number null.
 */
package by.peltelin.softwarecashdesk.util;

import java.math.BigInteger;
import java.security.cert.X509CRL;
import java.util.Arrays;
import java.util.Date;

public class X509Utilities {

    private static final String OID_CRL_NUMBER = "2.5.29.20";
    private static final int TAG_OCTET_STRING = 0x04;
    private static final int TAG_INTEGER = 0x02;

    public static class CRLInfo {
        public Date thisUpdate;
        public Date nextUpdate;
        public BigInteger crlNumber;

        /**
         * Returns 0 both when the extension was absent (null) and when it failed to parse (ZERO);
         * BigInteger.longValue keeps only the low 64 bits of larger numbers.
         */
        public long getCrlNumberLong() {
            if (crlNumber != null) {
                return crlNumber.longValue();
            }

            return 0;
        }
    }

    private X509Utilities() {
    }

    public static CRLInfo readCrlProperties(X509CRL crl) {
        CRLInfo info = new CRLInfo();
        info.thisUpdate = crl.getThisUpdate();
        info.nextUpdate = crl.getNextUpdate();
        byte[] ext = crl.getExtensionValue(OID_CRL_NUMBER);
        if ((ext != null) && (ext.length > 2)) {
            try {
                info.crlNumber = parseInteger(ext);
            } catch (IllegalArgumentException e) {
                info.crlNumber = BigInteger.ZERO;
            }
        }
        return info;
    }

    private static BigInteger parseInteger(byte[] ext) {
        int p = 0;
        if (ext[p] == TAG_OCTET_STRING) {
            if (ext[p + 1] > 127) {
                throw new IllegalArgumentException("OCTET STRING Too big");
            }
            // Example: 04 03 02 01 05 passes here (3 = 5 - 2), the INTEGER check then sees 01 = 5
            // - 2 - 2, and the single value byte 05 yields 5.
            if (ext[p + 1] != ext.length - 2) {
                throw new IllegalArgumentException("OCTET STRING wrong length");
            }
            p += 2;
        }

        if (ext[p] == TAG_INTEGER) {
            if (ext[p + 1] > 127) {
                throw new IllegalArgumentException("INTEGER Too big");
            }
            if (ext[p + 1] != ext.length - p - 2) {
                throw new IllegalArgumentException("INTEGER wrong length");
            }
            p += 2;
        } else {
            throw new IllegalArgumentException("Not an INTEGER");
        }

        byte[] i = Arrays.copyOfRange(ext, p, ext.length);
        return new BigInteger(i);
    }

}
