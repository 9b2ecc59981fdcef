/*
 * Builds owned certificate holders, whose native handle is released with X509_free. fromX509Der
 * wraps the handle that NativeCrypto.d2i_X509 returns for DER bytes.
 */
package by.peltelin.crypto.conscrypt;

import java.security.cert.CertificateEncodingException;

/**
 * Certificate owning a native X509 *.
 */
public class OpenSSLX509Certificate extends OpenSSLX509CertificateHolder {
    private static final long serialVersionUID = 1L;

    public OpenSSLX509Certificate(long ctx) {
        super(ctx, true);
    }

    public static OpenSSLX509Certificate fromX509Der(byte[] der) throws CertificateEncodingException {
        return new OpenSSLX509Certificate(NativeCrypto.d2i_X509(der));
    }
}
