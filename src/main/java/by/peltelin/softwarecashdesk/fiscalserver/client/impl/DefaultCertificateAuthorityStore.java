/*
 * Checks an encoded X.509 certificate against the CA certificates and CRLs held by the injected
 * StaticCACertStore, using a PKIX path build with revocation checking requested. verifyCertificate
 * rejects null input and delegates the work to doVerifyCertificate. It then splits failures into
 * two kinds: a CertificateVerificationException with a reason code when the certificate is judged
 * invalid, or an IllegalStateException when verification could not run at all.
 */
package by.peltelin.softwarecashdesk.fiscalserver.client.impl;

import by.peltelin.crypto.conscrypt.StaticCACertStore;
import by.peltelin.crypto.conscrypt.cert.verify.CertVerify;
import by.peltelin.crypto.conscrypt.cert.verify.CertVerifyResult;
import by.peltelin.softwarecashdesk.fiscalserver.client.ca.CertificateAuthorityStore;
import by.peltelin.softwarecashdesk.fiscalserver.client.ca.CertificateVerificationException;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.cert.CertStore;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.X509Certificate;

public class DefaultCertificateAuthorityStore implements CertificateAuthorityStore {
	
	/**
	 * Read anew through getCertStore on every verification, so each call builds its path against
	 * the store's contents at that moment.
	 */
	private final StaticCACertStore caCertStore;
	
	public DefaultCertificateAuthorityStore(StaticCACertStore caCertStore) {
		this.caCertStore = caCertStore;
	}
	
	private void doVerifyCertificate(byte[] certificate) throws Exception {
		CertStore certStore = caCertStore.getCertStore();
		
		// The keystore is loaded with no stream and no password, so the trust anchors are whatever
		// trusted entries this keystore type yields after a null load. PKIXBuilderParameters
		// throws if there are none, and verifyCertificate reports that as IllegalStateException.
		KeyStore keyStore = KeyStore.getInstance("AvRoot");
		keyStore.load(null, null);
		PKIXBuilderParameters builderParameters = new PKIXBuilderParameters(keyStore, null);
		builderParameters.addCertStore(certStore);
		// Revocation checking is requested here, which is why CRL-related result codes can come
		// back and need mapping below.
		builderParameters.setRevocationEnabled(true);
		
		CertificateFactory certificateFactory = CertificateFactory.getInstance("X509");
		// Bytes that do not parse as a certificate, including an empty array, make
		// generateCertificate throw, which ends as IllegalStateException rather than a reason
		// code.
		X509Certificate x509 = (X509Certificate)certificateFactory.generateCertificate(new ByteArrayInputStream(certificate));
		
		CertVerify certVerify = new CertVerify(builderParameters, true);
		CertVerifyResult res = certVerify.verify(x509);

        // A valid result returns normally; any other result is reduced to a single
        // CertificateVerificationException code.
        if(!res.isCertValid()) {
        	throw new CertificateVerificationException(toVerificationCode(res.getResultCode()));
        }
	}

	// код X509_V_ERR_* результата проверки -> код CertificateVerificationException
	private static int toVerificationCode(int resultCode) {
		// Several raw codes share one target: AVCVR_CERT_PATH_NOT_BUILT and 18 to 21 all give
		// NO_TRUSTED_ROOT. Any code not listed, for example 7, falls through to OTHER_ERROR.
		switch (resultCode) {
			case CertVerifyResult.AVCVR_CERT_STATUS_UNKNOW: // unspecified
				return CertificateVerificationException.FAILED_TO_ABORT;
			case CertVerifyResult.AVCVR_CERT_PATH_NOT_BUILT:
			case 18: case 19: case 20: case 21: // self-signed, issuer not found locally
				return CertificateVerificationException.NO_TRUSTED_ROOT;
			case CertVerifyResult.AVCVR_CERT_EXPIRED:
				return CertificateVerificationException.EXPIRED;
			case CertVerifyResult.AVCVR_CERT_NOT_YET_VALID:
				return CertificateVerificationException.NOT_YET_VALID;
			case 24: case 26: case 32: // invalid CA, purpose, no keyCertSign
				return CertificateVerificationException.INCORRECT_KEY_USAGE;
			case CertVerifyResult.AVCVR_REVOCATION_UNAVAILABLE:
				return CertificateVerificationException.CRL_NOT_FOUND;
			case 8: case CertVerifyResult.AVCVR_CRL_NOT_YET_VALID: case 12: // CRL signature, not yet valid, expired
				return CertificateVerificationException.CRL_INVALID;
			case CertVerifyResult.AVCVR_CERT_REVOKED:
				return CertificateVerificationException.REVOKED;
			default:
				return CertificateVerificationException.OTHER_ERROR;
		}
	}
	
	@Override
	public void verifyCertificate(byte[] certificate) throws IllegalArgumentException, IllegalStateException, CertificateVerificationException {
		if(certificate == null) throw new IllegalArgumentException("certificate == null");
		
		try {
			doVerifyCertificate(certificate);
		}
		catch (CertificateVerificationException ex) {
			// Rethrown unchanged so the caller keeps the reason code; this catch has to stay ahead
			// of the generic one, which would otherwise wrap it.
			throw ex;
		}
		catch (Exception ex) {
			throw new IllegalStateException("Ошибка проверки сертификата: " + ex.getMessage(), ex);
		}
	}
}
