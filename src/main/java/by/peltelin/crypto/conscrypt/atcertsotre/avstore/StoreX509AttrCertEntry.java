/*
 * Wraps one store row as a decoded attribute certificate. The constructor passes the row to
 * StoreEntry and immediately decodes the DER bytes from getBlob, so decoding happens when the
 * store loads rather than when certificates are read.
 */
package by.peltelin.crypto.conscrypt.atcertsotre.avstore;

import by.peltelin.crypto.conscrypt.OpenSSLX509CertificateFactory;
import by.peltelin.crypto.conscrypt.x509.x509at.X509AttributeCertificate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateException;

class StoreX509AttrCertEntry extends StoreEntry {

	private X509AttributeCertificate cert;

	public StoreX509AttrCertEntry(Row row) throws IOException, CertificateException {
		super(row);
		load();
	}

	public X509AttributeCertificate getCertificate() throws CertificateException, IOException{
		return cert;
	}

	private void load() throws CertificateException, IOException {
		cert = loadAttributeCertificate(getBlob());		
	}

	public static X509AttributeCertificate loadAttributeCertificate(byte[] blob) throws IOException, CertificateException {

		ByteArrayInputStream is = new ByteArrayInputStream(blob);
		try {
			return X509AttributeCertificate.fromX509DerInputStream(is);
		} catch (OpenSSLX509CertificateFactory.ParsingException e) {
			// A ParsingException is printed and swallowed, which yields null.
			// AvStoreX509AttrCertList skips null certificates, so one unreadable row does not fail
			// the whole load.
			e.printStackTrace();
		}

		return null;
	}
}
