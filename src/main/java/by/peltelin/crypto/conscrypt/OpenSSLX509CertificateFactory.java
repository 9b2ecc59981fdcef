/*
 * Serves as the CertificateFactorySpi that AvProvider registers under CertificateFactory.X.509.
 * Each instance obtains the JDK's own X.509 factory once, and every engine method forwards to it.
 * Certificates, CRLs and paths returned are therefore the JDK's objects, not the provider's holder
 * classes.
 */
package by.peltelin.crypto.conscrypt;

import java.io.InputStream;
import java.security.NoSuchProviderException;
import java.security.ProviderException;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateFactorySpi;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * X.509 certificate factory of the provider; certificates, CRLs and paths are those of the JDK's factory.
 */
public class OpenSSLX509CertificateFactory extends CertificateFactorySpi {

    public static class ParsingException extends Exception {
        private static final long serialVersionUID = 1L;
    }

    private final CertificateFactory jdk;

    /**
     * Naming the SUN provider keeps the lookup from resolving back to this class, which AvProvider
     * registers under the same algorithm name.
     */
    public OpenSSLX509CertificateFactory() {
        try {
            jdk = CertificateFactory.getInstance("X.509", "SUN");
        } catch (CertificateException | NoSuchProviderException e) {
            // A missing SUN provider or algorithm becomes an unchecked ProviderException, so
            // creating this factory fails immediately instead of yielding a factory without a
            // delegate.
            throw new ProviderException(e);
        }
    }

    @Override
    public Certificate engineGenerateCertificate(InputStream in) throws CertificateException {
        return jdk.generateCertificate(in);
    }

    @Override
    public Collection<? extends Certificate> engineGenerateCertificates(InputStream in) throws CertificateException {
        return jdk.generateCertificates(in);
    }

    @Override
    public CRL engineGenerateCRL(InputStream in) throws CRLException {
        return jdk.generateCRL(in);
    }

    @Override
    public Collection<? extends CRL> engineGenerateCRLs(InputStream in) throws CRLException {
        return jdk.generateCRLs(in);
    }

    /**
     * The encoding is left to the JDK factory; the encodings it accepts are those listed by
     * engineGetCertPathEncodings.
     */
    @Override
    public CertPath engineGenerateCertPath(InputStream in) throws CertificateException {
        return jdk.generateCertPath(in);
    }

    @Override
    public CertPath engineGenerateCertPath(InputStream in, String encoding) throws CertificateException {
        return jdk.generateCertPath(in, encoding);
    }

    @Override
    public CertPath engineGenerateCertPath(List<? extends Certificate> certificates) throws CertificateException {
        return jdk.generateCertPath(certificates);
    }

    @Override
    public Iterator<String> engineGetCertPathEncodings() {
        return jdk.getCertPathEncodings();
    }
}
