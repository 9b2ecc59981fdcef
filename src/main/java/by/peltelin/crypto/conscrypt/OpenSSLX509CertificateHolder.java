/*
 * Presents a native certificate handle as a standard X509Certificate. Construction stores the
 * handle in context and keeps the X509Certificate that NativeCrypto.get returns for it. Each
 * overridden X509Certificate method forwards to that object. Holders created from a Java
 * certificate, or with owned true, register a finalizer that releases the handle with X509_free.
 */
package by.peltelin.crypto.conscrypt;

import by.peltelin.crypto.conscrypt.ref.OpenSSLContext;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

/**
 * Holds a native X509 * for a certificate; the certificate methods are those of the certificate it refers to.
 */
public class OpenSSLX509CertificateHolder extends X509Certificate implements OpenSSLContext {
    private static final long serialVersionUID = 1L;

    /**
     * Transient and non-final: it is excluded from serialization and is replaced by dummyTouch.
     */
    private transient long context;
    private final X509Certificate cert;

    /**
     * Obtains a handle for the given certificate through NativeCrypto.ref and always takes
     * ownership of it.
     */
    public OpenSSLX509CertificateHolder(X509Certificate cert) throws CertificateEncodingException {
        this(NativeCrypto.ref(cert), true);
    }

    public OpenSSLX509CertificateHolder(long ctx, boolean owned) {
        this.context = ctx;
        // All certificate queries below are answered by this object rather than by the native
        // handle.
        this.cert = NativeCrypto.get(ctx, X509Certificate.class);
        // Without ownership no finalizer is registered, so this holder never frees the handle.
        if (owned) {
            new NativeRefFinalizer(this, NativeCrypto::X509_free);
        }
    }

    /**
     * Returns an existing holder unchanged so it is not wrapped twice; any other certificate goes
     * through the owning constructor.
     */
    public static OpenSSLX509CertificateHolder getCertificateHolder(X509Certificate cert)
            throws CertificateEncodingException {
        if (cert instanceof OpenSSLX509CertificateHolder) {
            return (OpenSSLX509CertificateHolder) cert;
        }
        return new OpenSSLX509CertificateHolder(cert);
    }

    @Override
    public long getContext() {
        return context;
    }

    /**
     * Stores whatever value NativeCrypto.DUMMY_touch returns as the new context.
     */
    public void dummyTouch() {
        context = NativeCrypto.DUMMY_touch(context);
    }

    @Override
    public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException {
        // Validity is checked by the delegate against the current time; the Date overload checks
        // against the given instant.
        cert.checkValidity();
    }

    @Override
    public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException {
        cert.checkValidity(date);
    }

    @Override
    public int getVersion() {
        return cert.getVersion();
    }

    @Override
    public BigInteger getSerialNumber() {
        return cert.getSerialNumber();
    }

    @Override
    public Principal getIssuerDN() {
        return cert.getIssuerDN();
    }

    @Override
    public X500Principal getIssuerX500Principal() {
        return cert.getIssuerX500Principal();
    }

    @Override
    public Principal getSubjectDN() {
        return cert.getSubjectDN();
    }

    @Override
    public X500Principal getSubjectX500Principal() {
        return cert.getSubjectX500Principal();
    }

    @Override
    public Date getNotBefore() {
        return cert.getNotBefore();
    }

    @Override
    public Date getNotAfter() {
        return cert.getNotAfter();
    }

    @Override
    public byte[] getTBSCertificate() throws CertificateEncodingException {
        return cert.getTBSCertificate();
    }

    @Override
    public byte[] getSignature() {
        return cert.getSignature();
    }

    @Override
    public String getSigAlgName() {
        return cert.getSigAlgName();
    }

    @Override
    public String getSigAlgOID() {
        return cert.getSigAlgOID();
    }

    @Override
    public byte[] getSigAlgParams() {
        return cert.getSigAlgParams();
    }

    @Override
    public boolean[] getIssuerUniqueID() {
        return cert.getIssuerUniqueID();
    }

    @Override
    public boolean[] getSubjectUniqueID() {
        return cert.getSubjectUniqueID();
    }

    @Override
    public boolean[] getKeyUsage() {
        return cert.getKeyUsage();
    }

    /**
     * Forwarded unchanged, so the delegate's value, including -1 for a certificate that is not a
     * CA, is what callers see.
     */
    @Override
    public int getBasicConstraints() {
        return cert.getBasicConstraints();
    }

    /**
     * Certificate.equals and hashCode compare encodings, so forwarding getEncoded makes a holder
     * equal to a plain certificate with the same encoding.
     */
    @Override
    public byte[] getEncoded() throws CertificateEncodingException {
        return cert.getEncoded();
    }

    @Override
    public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException, InvalidKeyException,
            NoSuchProviderException, SignatureException {
        cert.verify(key);
    }

    @Override
    public void verify(PublicKey key, String sigProvider) throws CertificateException, NoSuchAlgorithmException,
            InvalidKeyException, NoSuchProviderException, SignatureException {
        // sigProvider is passed through, so the named provider must supply the signature
        // algorithm.
        cert.verify(key, sigProvider);
    }

    @Override
    public String toString() {
        return cert.toString();
    }

    @Override
    public PublicKey getPublicKey() {
        // The key comes from the delegate, not from the native handle.
        return cert.getPublicKey();
    }

    @Override
    public boolean hasUnsupportedCriticalExtension() {
        return cert.hasUnsupportedCriticalExtension();
    }

    @Override
    public Set<String> getCriticalExtensionOIDs() {
        return cert.getCriticalExtensionOIDs();
    }

    @Override
    public Set<String> getNonCriticalExtensionOIDs() {
        return cert.getNonCriticalExtensionOIDs();
    }

    @Override
    public byte[] getExtensionValue(String oid) {
        return cert.getExtensionValue(oid);
    }
}
