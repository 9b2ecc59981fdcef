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
	
	private final StaticCACertStore caCertStore;
	
	public DefaultCertificateAuthorityStore(StaticCACertStore caCertStore) {
		this.caCertStore = caCertStore;
	}
	
	private void doVerifyCertificate(byte[] certificate) throws Exception {
		CertStore certStore = caCertStore.getCertStore();
		
		KeyStore keyStore = KeyStore.getInstance("AvRoot");
		keyStore.load(null, null);
		PKIXBuilderParameters builderParameters = new PKIXBuilderParameters(keyStore, null);
		builderParameters.addCertStore(certStore);
		builderParameters.setRevocationEnabled(true);
		
		CertificateFactory certificateFactory = CertificateFactory.getInstance("X509");
		X509Certificate x509 = (X509Certificate)certificateFactory.generateCertificate(new ByteArrayInputStream(certificate));
		
		CertVerify certVerify = new CertVerify(builderParameters, true);
		CertVerifyResult res = certVerify.verify(x509);

        if(!res.isCertValid()) {
        	throw new CertificateVerificationException(res.getResultCode());
        }
	}
	
	@Override
	public void verifyCertificate(byte[] certificate) throws IllegalArgumentException, IllegalStateException, CertificateVerificationException {
		if(certificate == null) throw new IllegalArgumentException("certificate == null");
		
		try {
			doVerifyCertificate(certificate);
		}
		catch (CertificateVerificationException ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new IllegalStateException("Ошибка проверки сертификата: " + ex.getMessage(), ex);
		}
	}
}
