/*
 * Serves attribute certificates from an XML store file through the attribute-certificate CertStore
 * SPI. The constructor accepts only AvCertStoreParameters. Each lookup builds an
 * AvStoreX509AttrCertList from the configured path, which parses the file, and returns the
 * certificates the selector matches. CertificateException and IOException from loading come back
 * wrapped in CertStoreException.
 */
package by.peltelin.crypto.conscrypt.atcertsotre.avstore;

import by.peltelin.crypto.conscrypt.atcertsotre.AttrCertSelector;
import by.peltelin.crypto.conscrypt.atcertsotre.AttrCertStoreSpi;
import by.peltelin.crypto.conscrypt.x509.x509at.X509AttributeCertificate;

import java.io.File;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.cert.CertStoreException;
import java.security.cert.CertStoreParameters;
import java.security.cert.CertificateException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * CertStore implementation which uses AvStore for storing X509 Attribute certificates.
 */
public class AvCertAttrCertStore extends AttrCertStoreSpi
{

	private AvCertStoreParameters params;

	public AvCertAttrCertStore(CertStoreParameters params)
	        throws InvalidAlgorithmParameterException {
		super(params);

		// Only AvCertStoreParameters carries the store path and the default-location flag used by
		// the lookup, so any other parameter type is rejected.
		if (params instanceof AvCertStoreParameters == false) {
			throw new InvalidAlgorithmParameterException("Parameter must be a by.peltelin.store.avstore.AvCertAttrCertStore instance.");
		}

		this.params = (AvCertStoreParameters) params;
	}

	@Override
    public Collection<? extends X509AttributeCertificate> engineGetAttributeCertificates(
	        AttrCertSelector selector) throws CertStoreException {
		try {			
			List<X509AttributeCertificate> result;
			String storePath = params.getStorePath();
			// A missing file at the default location yields an empty list rather than an error. A
			// missing file at an explicitly given path reaches AvStoreX509AttrCertList, whose load
			// throws IOException, wrapped below.
			if (params.isDefaultAppData() && !AvStoreX509AttrCertList.isFileExists(new File(storePath))) {
				result = Collections.emptyList();
			} else {
				// A new list object is built on every call, so the file is parsed again each time
				// and the list's own reload check does not carry over between calls.
				AvStoreX509AttrCertList store = new AvStoreX509AttrCertList(storePath);
				result = store.getCertificates(selector);
			}

			return result;
		} catch (CertificateException e) {
			throw new CertStoreException(e);
		} catch (IOException e) {
			throw new CertStoreException(e);
		} 
	}

}
