/*
 * Base of attribute certificate stores. A subclass receives CertStoreParameters in its constructor
 * and returns, from engineGetAttributeCertificates, the certificates its selector accepts.
 */
package by.peltelin.crypto.conscrypt.atcertsotre;

import by.peltelin.crypto.conscrypt.x509.x509at.X509AttributeCertificate;

import java.security.InvalidAlgorithmParameterException;
import java.security.cert.CertStoreException;
import java.security.cert.CertStoreParameters;
import java.util.Collection;

/**
 * Service provider interface of attribute certificate stores.
 */
public abstract class AttrCertStoreSpi {

    /**
     * The base constructor ignores params and throws nothing itself.
     */
    public AttrCertStoreSpi(CertStoreParameters params) throws InvalidAlgorithmParameterException {
    }

    public abstract Collection<? extends X509AttributeCertificate> engineGetAttributeCertificates(
            AttrCertSelector selector) throws CertStoreException;
}
