/*
 * Attribute certificate tied to a native handle through NativeRef. Parsing, encoding, the validity
 * check and signature verification each throw the exception NativeCrypto.noLibrary() builds.
 */
package by.peltelin.crypto.conscrypt.x509.x509at;

import by.peltelin.crypto.conscrypt.NativeCrypto;
import by.peltelin.crypto.conscrypt.NativeRef;
import by.peltelin.crypto.conscrypt.OpenSSLX509CertificateFactory;

import java.io.InputStream;
import java.security.PublicKey;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.Date;

/**
 * X.509 attribute certificate held by the native library (X509AT *).
 */
public class X509AttributeCertificate extends NativeRef {

    /**
     * Only ctx reaches NativeRef; this constructor neither stores nor reads owned.
     */
    public X509AttributeCertificate(long ctx, boolean owned) {
        super(ctx);
    }

    public static X509AttributeCertificate fromX509DerInputStream(InputStream is)
            throws OpenSSLX509CertificateFactory.ParsingException {
        throw NativeCrypto.noLibrary();
    }

    public byte[] getEncoded() {
        throw NativeCrypto.noLibrary();
    }

    /**
     * Throws before looking at the date, so neither declared validity exception is raised here.
     */
    public void checkValidity(Date date) throws CertificateNotYetValidException, CertificateExpiredException {
        throw NativeCrypto.noLibrary();
    }

    public void verify(PublicKey key) {
        throw NativeCrypto.noLibrary();
    }
}
