/*
 * Holds the attribute certificate to match against. Both matching methods throw the exception
 * NativeCrypto.noLibrary() builds, so setAttributeCertificate only stores its argument.
 */
package by.peltelin.crypto.conscrypt.cert.verify;

import by.peltelin.crypto.conscrypt.NativeCrypto;
import by.peltelin.crypto.conscrypt.x509.x509at.X509AttributeCertificate;

import java.security.cert.X509Certificate;

/**
 * Selects the holder and the issuer certificates of an attribute certificate.
 */
public class X509CertSelector {
    private X509AttributeCertificate attributeCertificate;

    public void setAttributeCertificate(X509AttributeCertificate attributeCertificate) {
        this.attributeCertificate = attributeCertificate;
    }

    /**
     * Either match call fails instead of returning true or false, whatever certificate is passed.
     */
    public boolean matchAttributeCertificate(X509Certificate cert) {
        throw NativeCrypto.noLibrary();
    }

    public boolean matchAttributeCertificateIssuer(X509Certificate cert) {
        throw NativeCrypto.noLibrary();
    }
}
