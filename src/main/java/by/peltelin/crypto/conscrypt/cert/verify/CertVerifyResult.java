/*
 * Carries the outcome of one certificate verification: an integer result code, the check date, an
 * optional certification path and trust anchor, and a list of collected throwables. Constructors
 * chain so each richer form first fills the simpler fields, then adds path and anchor. Callers
 * read the code directly, test it with isCertValid, turn it into a Russian message with
 * getResultMsg, or ask getIssuerCert for the certificate one level above the subject.
 */
package by.peltelin.crypto.conscrypt.cert.verify;

import by.peltelin.crypto.conscrypt.NativeCrypto;

import java.security.cert.CertPath;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CertVerifyResult {
	
	/**
	 * Zero means valid; any other value is some failure, and getResultMsg falls back to the native
	 * error text for codes it has no message for.
	 */
	private int resultCode;
    private Date date;
    private CertPath certPath = null;
    private TrustAnchor trustAnchor;
	/**
	 * getErrors hands out this same list, so callers see and can change it; the Throwable
	 * constructors add their argument even when it is null.
	 */
	private List errors = new ArrayList();
	
	public static final int AVCVR_CERT_VALID = 0;
	public static final int AVCVR_CERT_STATUS_UNKNOW = 1;
	
	public static final int AVCVR_CERT_NOT_YET_VALID = 9;
	public static final int AVCVR_CERT_EXPIRED = 10;
	public static final int AVCVR_CRL_NOT_YET_VALID = 11;	
    public static final int AVCVR_CERT_REVOKED = 23;
    
    public static final int AVCVR_CERT_PATH_NOT_BUILT = 2;
    public static final int AVCVR_CERT_PATH_INVALID = 6;
    public static final int AVCVR_CA_CERT_REVOKED = 7;
    
    public static final int AVCVR_REVOCATION_UNAVAILABLE = 3;

    private static final String AVCVR_CERT_VALID_STR = "Сертификат действителен";
    private static final String AVCVR_CERT_NOT_YET_VALID_STR = "Срок действия сертификата ещё не наступил";
	private static final String AVCVR_CRL_NOT_YET_VALID_STR = "Срок действия CRL ещё не наступил";
	private static final String AVCVR_CRL_EXPIRED_STR = "Срок действия CRL истёк";
	private static final String AVCVR_CERT_EXPIRED_STR = "Срок действия сертификата уже истёк";
	private static final String AVCVR_CERT_REVOKED_STR = "Сертификат отозван";
	
	private static final String AVCVR_CERT_PATH_NOT_BUILT_STR = "Невозможно построить удостоверяющую сертификат цепочку";
	private static final String AVCVR_CERT_PATH_INVALID_STR = "Удостоверяющая сертификат цепочка не действительна";	
	private static final String AVCVR_CA_CERT_REVOKED_STR = "Удостоверяющая сертификат цепочка не действительна, поскольку отозван один из сертификатов УЦ";
	private static final String AVCVR_REVOCATION_UNAVAILABLE_STR = "Отсутствует информация об отзыве сертификата";
	
	private static final String AVCVR_UNKNOWN_CODE_STR = "Код неизвестен";
	private static final int AVCVR_BASE = 0;

	
	public CertVerifyResult(int resultCode, Date date) {
		this.resultCode = resultCode;
		this.date = date;
	}

    public CertVerifyResult(int resultCode, Date date, Throwable e) {
        this.resultCode = resultCode;
        this.date = date;
        errors.add(e);
    }
	
	/**
	 * Maps true to AVCVR_CERT_VALID and false to AVCVR_CERT_REVOKED; the date, path and anchor
	 * stay null.
	 */
	public CertVerifyResult(boolean valid, Throwable e)
	{
		this.resultCode = valid?CertVerifyResult.AVCVR_CERT_VALID:CertVerifyResult.AVCVR_CERT_REVOKED;
		errors.add(e);
	}
	
	public CertVerifyResult(boolean valid)
	{
		this.resultCode = valid?CertVerifyResult.AVCVR_CERT_VALID:CertVerifyResult.AVCVR_CERT_REVOKED;
	}
	
	/**
	 * Delegates to the two-argument constructor, so the date is set before the path; the anchor
	 * stays null.
	 */
	public CertVerifyResult(int resultCode, CertPath certPath, Date date) {
		this(resultCode,date);
		this.certPath = certPath;
	}

    public CertVerifyResult(int resultCode, CertPath certPath, Date date, Throwable e) {
        this(resultCode,date,e);
        this.certPath = certPath;
    }
	
	public CertVerifyResult(int resultCode, CertPath certPath, TrustAnchor trustAnchor, Date date) {
		this(resultCode,certPath,date);
		this.trustAnchor = trustAnchor;
	}

    public CertVerifyResult(int resultCode, CertPath certPath, TrustAnchor trustAnchor, Date date, Throwable e) {
        this(resultCode,certPath,date,e);
        this.trustAnchor = trustAnchor;
    }

	public TrustAnchor getTrustAnchor() {
		return trustAnchor;
	}
	
	void setTrustAnchor(TrustAnchor anchor) {
		this.trustAnchor = anchor;
	}
	
	public CertPath getCertPath() {
		return certPath;
	}
	
	void setCertPath(CertPath path) {
		this.certPath = path;
	}

	public int getResultCode() {
		return resultCode;
	}

	public Date getDate() {
		return date;
	}
	
	public List getErrors() {
		return errors;
	}

	/**
	 * Codes not listed below, such as AVCVR_CERT_PATH_INVALID (6), reach default: the result is
	 * the unknown-code text, then ": 6", then whatever the native error-string lookup returns for
	 * 6, placed directly after.
	 */
	public String getResultMsg() {
		switch (getResultCode()) {
			case AVCVR_CERT_VALID:
				return AVCVR_CERT_VALID_STR;
			case AVCVR_CERT_EXPIRED:
				return AVCVR_CERT_EXPIRED_STR;
			case AVCVR_CRL_NOT_YET_VALID:
				return AVCVR_CRL_NOT_YET_VALID_STR;
			case AVCVR_CERT_NOT_YET_VALID:
				return AVCVR_CERT_NOT_YET_VALID_STR;			
			case AVCVR_CERT_REVOKED:
				return AVCVR_CERT_REVOKED_STR;
			case AVCVR_CERT_PATH_NOT_BUILT:
				return AVCVR_CERT_PATH_NOT_BUILT_STR;
			case AVCVR_REVOCATION_UNAVAILABLE:
				return AVCVR_REVOCATION_UNAVAILABLE_STR;
			default:
				return AVCVR_UNKNOWN_CODE_STR + ": "	+ this.getResultCode()+
                        NativeCrypto.X509_verify_cert_error_string(this.getResultCode());
		}
	}
	
	public boolean isCertValid() {
		if(this.getResultCode()==CertVerifyResult.AVCVR_CERT_VALID)
			return true;
		return false;
	}
	
	/**
	 * Takes the element at index 1, which for a path in the usual target-first order is the direct
	 * issuer: with [leaf, intermediate, root] it returns the intermediate. A one-element path
	 * falls back to the anchor's trusted certificate; an anchor built from a bare public key has
	 * none, so the result is null, as it is when there is no path.
	 */
	public X509Certificate getIssuerCert()
	{
		if(certPath==null)
			return null;
		List certList = certPath.getCertificates();
		if(certList==null)
			return null;
		if(containsIssuerCertificate(certList))
		{
			return getIssuerCert(certList);
		}
		else if(trustAnchor!=null && trustAnchor.getTrustedCert()!=null)
			return trustAnchor.getTrustedCert();
		return null;
	}
	
	private boolean containsIssuerCertificate(List certPath)
	{
		if(certPath.size()>=2)
			return true;
		return false;
	}
	
	private X509Certificate getIssuerCert(List certPath)
	{
		// Throws ClassCastException if the path holds a non-X.509 certificate at index 1.
		return (X509Certificate)certPath.get(1);
	}
}
