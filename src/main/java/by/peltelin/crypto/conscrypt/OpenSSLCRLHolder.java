/*
 * Presents a native CRL handle as a standard X509CRL. The constructor keeps the handle in context
 * and keeps the X509CRL that NativeCrypto.get returns for it. Each overridden X509CRL method
 * forwards to that object, so the holder reports exactly what it reports. The owned flag decides
 * whether a finalizer is registered to release the handle with X509_CRL_free.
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
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.util.Date;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

/**
 * Holds a native X509_CRL * for a CRL; the CRL methods are those of the CRL it refers to.
 */
public class OpenSSLCRLHolder extends X509CRL implements OpenSSLContext {

    /**
     * Left non-final because dummyTouch replaces it.
     */
    private long context;
    private final X509CRL crl;

    public OpenSSLCRLHolder(long ctx, boolean owned) {
        this.context = ctx;
        // All CRL queries below are answered by this object, not by reading the native handle
        // directly.
        this.crl = NativeCrypto.get(ctx, X509CRL.class);
        // Only owned holders register the release call. A holder built with owned false never
        // frees the handle itself.
        if (owned) {
            new NativeRefFinalizer(this, NativeCrypto::X509_CRL_free);
        }
    }

    /**
     * Returns an existing holder unchanged so it is not wrapped twice. Any other CRL gets a fresh
     * owned holder around the handle from NativeCrypto.ref.
     */
    public static OpenSSLCRLHolder getCRLHolder(X509CRL crl) {
        if (crl instanceof OpenSSLCRLHolder) {
            return (OpenSSLCRLHolder) crl;
        }
        return new OpenSSLCRLHolder(NativeCrypto.ref(crl), true);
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

    /**
     * equals and hashCode are inherited from X509CRL and compare encodings, so forwarding
     * getEncoded makes a holder equal to a CRL with the same encoding.
     */
    @Override
    public byte[] getEncoded() throws CRLException {
        return crl.getEncoded();
    }

    @Override
    public void verify(PublicKey key) throws CRLException, NoSuchAlgorithmException, InvalidKeyException,
            NoSuchProviderException, SignatureException {
        crl.verify(key);
    }

    @Override
    public void verify(PublicKey key, String sigProvider) throws CRLException, NoSuchAlgorithmException,
            InvalidKeyException, NoSuchProviderException, SignatureException {
        crl.verify(key, sigProvider);
    }

    @Override
    public int getVersion() {
        return crl.getVersion();
    }

    @Override
    public Principal getIssuerDN() {
        return crl.getIssuerDN();
    }

    @Override
    public X500Principal getIssuerX500Principal() {
        return crl.getIssuerX500Principal();
    }

    @Override
    public Date getThisUpdate() {
        return crl.getThisUpdate();
    }

    @Override
    public Date getNextUpdate() {
        return crl.getNextUpdate();
    }

    @Override
    public X509CRLEntry getRevokedCertificate(BigInteger serialNumber) {
        return crl.getRevokedCertificate(serialNumber);
    }

    @Override
    public Set<? extends X509CRLEntry> getRevokedCertificates() {
        return crl.getRevokedCertificates();
    }

    @Override
    public byte[] getTBSCertList() throws CRLException {
        return crl.getTBSCertList();
    }

    @Override
    public byte[] getSignature() {
        return crl.getSignature();
    }

    @Override
    public String getSigAlgName() {
        return crl.getSigAlgName();
    }

    @Override
    public String getSigAlgOID() {
        return crl.getSigAlgOID();
    }

    @Override
    public byte[] getSigAlgParams() {
        return crl.getSigAlgParams();
    }

    @Override
    public String toString() {
        return crl.toString();
    }

    /**
     * The revocation check is delegated entirely; the holder adds no lookup of its own.
     */
    @Override
    public boolean isRevoked(Certificate cert) {
        return crl.isRevoked(cert);
    }

    @Override
    public boolean hasUnsupportedCriticalExtension() {
        return crl.hasUnsupportedCriticalExtension();
    }

    @Override
    public Set<String> getCriticalExtensionOIDs() {
        return crl.getCriticalExtensionOIDs();
    }

    @Override
    public Set<String> getNonCriticalExtensionOIDs() {
        return crl.getNonCriticalExtensionOIDs();
    }

    @Override
    public byte[] getExtensionValue(String oid) {
        return crl.getExtensionValue(oid);
    }
}
