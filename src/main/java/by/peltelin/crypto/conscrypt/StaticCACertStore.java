package by.peltelin.crypto.conscrypt;

import java.security.GeneralSecurityException;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.X509CRL;

/**
 * The process-wide CA certificate store (~/.avpki/CA) over {@link AvCACertStore}, into which
 * downloaded CRLs are imported.
 */
public final class StaticCACertStore {

    private static StaticCACertStore instance;

    private final AvCaCertStoreImportParams params = new AvCaCertStoreImportParams();
    private final CertStore certStore;

    private StaticCACertStore() throws GeneralSecurityException {
        // the store reads its CRLs from a directory that must exist
        AvCACertStore.getAvPKIDir("CA/certs").mkdirs();
        AvCACertStore.getAvPKIDir("CA/crls").mkdirs();
        certStore = CertStore.getInstance(AvProvider.CA_CERT_STORE, params, new AvProvider());
    }

    public static synchronized StaticCACertStore getInstance() throws GeneralSecurityException {
        if (instance == null) {
            instance = new StaticCACertStore();
        }
        return instance;
    }

    public CertStore getCertStore() {
        return certStore;
    }

    /**
     * Stores the CRL in place of the one of the same issuer, unless that one is as new.
     *
     * @return false if the stored CRL is as new
     */
    public synchronized boolean importCRL(X509CRL crl) throws CertStoreException {
        CertStoreImport impl = params.getImpl();
        CertStoreEntryHandle<X509CRL> handle = impl.findOldCRL(crl);
        if (handle == null) {
            handle = impl.createCRLHandle(crl);
        } else if (crl.getThisUpdate().after(handle.get().getThisUpdate())) {
            handle.set(crl);
        } else {
            return false;
        }
        return impl.importCRL(handle);
    }
}
