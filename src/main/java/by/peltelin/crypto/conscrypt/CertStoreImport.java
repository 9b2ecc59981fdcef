/*
 * Declares CRL store operations that look up, wrap and import X509CRL entries as
 * CertStoreEntryHandle objects, each of which can fail with CertStoreException.
 */
package by.peltelin.crypto.conscrypt;

import java.security.cert.CertStoreException;
import java.security.cert.X509CRL;

interface CertStoreImport {

	boolean importCRL(CertStoreEntryHandle<X509CRL> crl) throws CertStoreException;

	CertStoreEntryHandle<X509CRL> findOldCRL(X509CRL crl) throws CertStoreException;

	CertStoreEntryHandle<X509CRL> createCRLHandle(X509CRL crl) throws CertStoreException;

}
