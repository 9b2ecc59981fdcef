package by.peltelin.crypto.conscrypt.pkcs7;

import by.peltelin.crypto.conscrypt.NativeCrypto;
import by.peltelin.crypto.conscrypt.OpenSSLBIOInputStream;
import by.peltelin.crypto.conscrypt.OpenSSLCRLHolder;
import by.peltelin.crypto.conscrypt.OpenSSLPKCS7Context;
import by.peltelin.crypto.conscrypt.OpenSSLX509Certificate;
import by.peltelin.crypto.conscrypt.OpenSSLX509CertificateHolder;
import by.peltelin.crypto.conscrypt.util.ASN1FormatException;
import by.peltelin.crypto.conscrypt.x509.x509at.X509AttributeCertificate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Cryptographic Message Syntax (CMS), otherwise known as Public Key Cryptographic Standard #7 (PKCS #7) is a standard
 * syntax for digital signatures and encryption used to protect messages used in an extensive number of Public Key
 * Infrastructures (PKIs).
 *
 * This class supports PKCS #7 signing.
 */
public class PKCS7 {
    // PKCS7 general fields
    private PKCS7ContentType type;
    private ContentInfo contentInfo;
    private boolean isDetached;
    // PKCS7 signature field
    private SignerInfo[] signerInfos;
    private Set<OpenSSLX509CertificateHolder> certificates;
    private Set<X509AttributeCertificate> atCertificates;
    private Set<OpenSSLCRLHolder> crls;
    // Context
    private OpenSSLPKCS7Context pkcs7Ctx;
    /**
     * Maps each caller's SignerInfo to the native duplicate added to the structure, so
     * pre-computed digests are applied to the copy rather than the caller's object.
     */
    private HashMap<SignerInfo, Long> signerInfoCopies;

    /**
     * Used by the building constructors so that every setter has a context to write into.
     */
    private void initCtx() {
        pkcs7Ctx = new OpenSSLPKCS7Context();
    }

    /**
     * Initialize service without default values
     */
    public PKCS7(){
        pkcs7Ctx = new OpenSSLPKCS7Context(NativeCrypto.PKCS7_new());
    }

    /**
     * Initialize service with all the necessary values for a PKCS7 object
     *
     * @param type
     * @param contentInfo
     *            {@link ContentInfo}
     * @param isDetached
     * @param certificates
     * @param crls
     * @param signerInfos
     */
    public PKCS7(PKCS7ContentType type, ContentInfo contentInfo, boolean isDetached, X509Certificate[] certificates,
            X509CRL[] crls, SignerInfo[] signerInfos) throws PKCS7Exception {
        // Type comes first because the later native calls work on a structure of that type. The
        // digests step must run after setSignerInfos, which fills signerInfoCopies; otherwise
        // every signer with a digest fails with "Error set prehashed digest".
        initCtx();
        setType(type);
        setSignerInfos(signerInfos);
        setCertificates(certificates);
        setCrls(crls);
        setContentInfo(contentInfo);
        setDetached(isDetached);
        setSignerInfoDigests(signerInfos);
    }

    /**
     * Initialize service with content, certificates and signer infos
     *
     * @param contentInfo
     * @param certificates
     * @param signerInfos
     * @throws PKCS7Exception
     */
    public PKCS7(ContentInfo contentInfo, X509Certificate[] certificates, SignerInfo[] signerInfos) throws PKCS7Exception {
        // No type, detached flag, CRLs or pre-computed digests are set by this constructor.
        initCtx();
        this.setContentInfo(contentInfo);
        this.setCertificates(certificates);
        this.setSignerInfos(signerInfos);
    }

    /**
     * Initialize service only with one or more certificate and optionally a certificate revocation list
     *
     * @param certificates
     * @param crls
     * @throws PKCS7Exception 
     */
    public PKCS7(X509Certificate[] certificates, X509CRL[] crls) throws PKCS7Exception {
        // Type, content and signers stay null with this constructor.
        initCtx();
        this.setCertificates(certificates);
        this.setCrls(crls);
    }


    public OpenSSLPKCS7Context getPKCS7Context() {
        return pkcs7Ctx;
    }

    /**
     * Content info element
     *
     * @return ContentInfo value
     */
    public ContentInfo getContentInfo() {
        return contentInfo;
    }

    /**
     * Content info element
     *
     * @param contentInfo
     *            {@link ContentInfo}
     * @throws PKCS7Exception 
     */
    public void setContentInfo(ContentInfo contentInfo) throws PKCS7Exception {
        this.contentInfo = contentInfo;

        // The content info and both its type and content must be non-null. An inner content of
        // that type is created, and the bytes are then written through the data BIO and finalized.
        NativeCrypto.PKCS7_content_new(pkcs7Ctx, contentInfo.getContentType().getOid().getNid());
        long bioRef = 0;
        try {
            bioRef = NativeCrypto.PKCS7_dataInit(pkcs7Ctx, 0);
            NativeCrypto.BIO_write(bioRef, contentInfo.getContent(), 0, contentInfo.getContent().length);
            NativeCrypto.PKCS7_dataFinal(pkcs7Ctx, bioRef);
            pkcs7Ctx.dummyTouch();
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            // A zero reference means PKCS7_dataInit was never reached, so there is nothing to
            // free. The BIO is freed even if the write or the final step throws.
            if(bioRef != 0)
                NativeCrypto.BIO_free_all(bioRef);
        }
    }

    /**
     * isDetached flag
     *
     * @return value of isDetached Flag
     */
    public boolean isDetached() {
        return isDetached;
    }

    /**
     * isDetached flag
     *
     * @param isDetached
     */
    public void setDetached(boolean isDetached) {
        this.isDetached = isDetached;

        // The native flag is 1 for detached and 0 for attached.
        NativeCrypto.PKCS7_set_detached(pkcs7Ctx, isDetached ? 1 : 0);
        pkcs7Ctx.dummyTouch();
    }

    /**
     * PKCS7 Content Type: Data, Signed data, Enveloped, signed-Enveloped, EncData
     *
     * @return PKCS7ContentType
     */
    public PKCS7ContentType getType() {
        return type;
    }

    /**
     * PKCS7 Content Type: Data, Signed data, Enveloped, signed-Enveloped, EncData
     *
     * @param type
     *            {@link PKCS7ContentType}
     */
    public void setType(PKCS7ContentType type) {
        this.type = type;
        NativeCrypto.PKCS7_set_type(pkcs7Ctx, type.getOid()
                .getNid());
        pkcs7Ctx.dummyTouch();
    }

    /**
     * Accessor for X.509 attribute certificates
     *
     * @return The certificates
     */
    public X509AttributeCertificate[] getAttributeCertificates() {
        // Returns a new array on every call, empty rather than null. Its order is not defined
        // because the set is a HashSet.
        if (atCertificates != null && atCertificates.size() > 0) {
            return atCertificates.toArray(new X509AttributeCertificate[0]);
        }
        return new X509AttributeCertificate[0];
    }

    /**
     * Set X.509 Attribute certificate set
     * 
     * @param certificates
     *
     */
    public void setAttributeCertificates(X509AttributeCertificate... certificates) {
        // Each certificate is re-parsed from its encoding into a new native object, so the
        // structure never holds the caller's instance. Any failure becomes
        // IllegalArgumentException, and certificates added before the failing one stay in the
        // structure.
        this.atCertificates = new HashSet<X509AttributeCertificate>();
        for(X509AttributeCertificate cert : certificates) {
            X509AttributeCertificate attrCertCopy;
            try {
                attrCertCopy = new X509AttributeCertificate(NativeCrypto.d2i_X509AT(cert.getEncoded()), false);
                this.atCertificates.add(attrCertCopy); 
                NativeCrypto.PKCS7_add_attribute_certificate(pkcs7Ctx, attrCertCopy.getContext());
            } catch (Exception e) {
                throw new IllegalArgumentException("Can not parse certificate", e);
            }
        }
        pkcs7Ctx.dummyTouch();
    }

    /**
     * Optional content certificates
     * {@link PKCS7#setCertificates(X509Certificate[])}
     *
     * @return The certificates
     */
    public X509Certificate[] getCertificates() {
        if (certificates != null && certificates.size() > 0) {
            return certificates.toArray(new X509Certificate[0]);
        }
        return new X509Certificate[0];
    }

    /**
     * Optional content certificates; each certificate is copied and added to the PKCS7 structure.
     */
    public void setCertificates(X509Certificate... certificates) {
        this.certificates = new HashSet<OpenSSLX509CertificateHolder>();
        for(X509Certificate cert : certificates) {
            try {
                // The certificate is copied through a DER round trip. Only an encoding failure is
                // turned into IllegalArgumentException.
                OpenSSLX509CertificateHolder h = new OpenSSLX509CertificateHolder(NativeCrypto.d2i_X509(cert.getEncoded()), false);
                this.certificates.add(h);
                NativeCrypto.PKCS7_add_certificate(pkcs7Ctx, h.getContext());
                h.dummyTouch();
            } catch (CertificateEncodingException e) {
                throw new IllegalArgumentException("Can not parse certificate", e);
            }
        }
        pkcs7Ctx.dummyTouch();
    }

    /**
     * Set issuer certificates of the signer infos and the default version
     * {@link NativeCrypto#PKCS7_set_default_version(OpenSSLPKCS7Context)}
     * 
     * @throws CertificateEncodingException
     */
    public void convertFromCMS() throws CertificateEncodingException {
        // Needs signer infos to be set or parsed first. The issuer certificate may be null when no
        // embedded certificate matches.
        for (SignerInfo si : this.getSignerInfos()) {
            si.setIssuerCert(this.getCertificate(si));
        }
        NativeCrypto.PKCS7_set_default_version(pkcs7Ctx);
        pkcs7Ctx.dummyTouch();
    }

    /**
     * Optional certificate revocation lists
     *
     * @return The Certificate Revocation Lists
     */
    public X509CRL[] getCrls() {
        if (crls != null && crls.size() > 0) {
            return crls.toArray(new X509CRL[0]);
        }
        return new X509CRL[0];
    }

    /**
     * Optional certificate revocation lists; each CRL is copied and added to the PKCS7 structure.
     *
     * @param crls
     *            set The Certificate Revocation Lists
     */
    public void setCrls(X509CRL... crls) {
        // Each CRL is copied through its DER encoding before being added. An encoding failure
        // becomes IllegalArgumentException.
        this.crls = new HashSet<OpenSSLCRLHolder>();
        for(X509CRL crl : crls) {
            try {
                OpenSSLCRLHolder h = new OpenSSLCRLHolder(NativeCrypto.d2i_X509_CRL(crl.getEncoded()), true);
                this.crls.add(h);
                NativeCrypto.PKCS7_add_crl(pkcs7Ctx, h.getContext());
            } catch (CRLException e) {
                throw new IllegalArgumentException("Can not parse CRL", e);
            }
        }
        pkcs7Ctx.dummyTouch();
    }

    public SignerInfo[] getSignerInfos() {
        return signerInfos;
    }

    /**
     * Set message digests in through {@link SignerInfo} instance
     *
     * @param signerInfos
     * @throws PKCS7Exception 
     */
    private void setSignerInfoDigests(SignerInfo[] signerInfos) throws PKCS7Exception {
        // Only signers carrying a pre-computed digest are handled. The digest attribute is added
        // to the native duplicate, which is then signed; the caller's SignerInfo context is left
        // untouched.
        for (SignerInfo si : signerInfos) {
            // Set pre-calculated Message digest
            if (si.getDigest() != null) {
                if(signerInfoCopies.get(si) == null) {
                    throw new PKCS7Exception("Error set prehashed digest");
                }
                long curCtx =  signerInfoCopies.get(si);
                NativeCrypto.PKCS7_add1_attrib_digest(curCtx, si.getDigest());
                NativeCrypto.PKCS7_SIGNER_INFO_sign(curCtx);
            }
        }
    }

    /**
     * SignerInfos contain the signer's certificate (with the public key) used
     * to sign the document, the hash algorithm, authenticated and
     * unauthenticated attributes and the signature of the signer.
     *
     * @param signerInfos
     */
    public void setSignerInfos(SignerInfo[] signerInfos) {
        // Each signer is duplicated and the duplicate is added to the structure. The map is
        // created only once, so copies from earlier calls are kept.
        this.signerInfos = signerInfos;
        if(signerInfoCopies == null)
            signerInfoCopies = new HashMap<SignerInfo, Long>();
        for (SignerInfo si : signerInfos) {
            //Make a copy of si signer
            long signerCtx = NativeCrypto.PKCS7_SIGNER_INFO_dup(si.getContext());
            NativeCrypto.PKCS7_add_signer(pkcs7Ctx, signerCtx);
            signerInfoCopies.put(si, signerCtx);
        }
        pkcs7Ctx.dummyTouch();
    }

    /**
     * Get certificate for verify signature
     * {@link NativeCrypto#PKCS7_cert_from_signer_info(OpenSSLPKCS7Context, long)}
     * 
     * @param si
     * @return certificate
     */
    public X509Certificate getCertificate(SignerInfo si) {
        // Returns null when no embedded certificate matches the signer or the match cannot be
        // encoded. A non-null result is a new certificate rebuilt from DER.
        long certCtx = NativeCrypto.PKCS7_cert_from_signer_info(pkcs7Ctx, si.getContext());
        si.dummyTouch();
        pkcs7Ctx.dummyTouch();
        if (certCtx != 0) {
            OpenSSLX509CertificateHolder temp = new OpenSSLX509CertificateHolder(certCtx, false);
            try {
                return OpenSSLX509Certificate.fromX509Der(temp.getEncoded());
            } catch (CertificateEncodingException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Verify signature with retrieved content
     * 
     * @param signerInfo
     * @param retrievedContent
     * @return signer info if verify and null if not verify
     */
    public SignerInfo verify(SignerInfo signerInfo, byte[] retrievedContent) throws PKCS7Exception, SignatureException {
        return signerInfo.verify(this, retrievedContent);
    }

    /**
     * Verify signerInfo without hash comparing between digest that was include into SignerInfo and calculated digest for content
     * 
     * @param signerInfo
     * @return signer info if verify and null if not verify
     */
    public SignerInfo verifyDetached(SignerInfo signerInfo) throws PKCS7Exception {
        return signerInfo.verifyWithoutHashComparing(this);
    }
    
    /**
     * Verify all signatures ans return signer info
     * 
     * @param content
     * @return array of signer info the successful verified signatures if verify
     *         and null if nothing was verify
     */
    public SignerInfo[] verify(byte[] content) throws PKCS7Exception, SignatureException {
        // Stops at the first exception from any signer. The result is never an empty array: it is
        // null when nothing verified.
        List<SignerInfo> res = new ArrayList<SignerInfo>();
        for (SignerInfo si : signerInfos) {
            SignerInfo signerInfo = this.verify(si, content);
            if (signerInfo != null)
                res.add(signerInfo);
        }
        return res.size() == 0 ? null : res.toArray(new SignerInfo[0]);
    }

    /**
     * Verify all signatures ans return signer info
     * 
     * @return array of signer info the successful verified signatures if verify
     *         and null if nothing was verify
     */
    public SignerInfo[] verify() throws PKCS7Exception, SignatureException {
        // Null content means verification runs without externally supplied content.
        return verify(null);
    }

    /**
     * encoded value
     *
     * @return The encoded value
     */
    public byte[] getEncoded() {
        // Produces the DER encoding of the whole structure on each call.
        final byte[] value = NativeCrypto.i2d_PKCS7_ctx(pkcs7Ctx);
        pkcs7Ctx.dummyTouch();
        return value;
    }

    /**
     * Parse PKCS7 type from context
     */
    private void parsetype() {
        // Throws IllegalArgumentException when the NID is not one of the six content types.
        this.type = PKCS7ContentType.getByNid(NativeCrypto.PKCS7_get_type_nid(this.pkcs7Ctx));
    }

    /**
     * Parse ContentInfo data from context
     *
     * @throws PKCS7Exception 
     */
    private void parseContentInfo() throws PKCS7Exception {

        this.isDetached = NativeCrypto.PKCS7_get_detached(pkcs7Ctx) == 1;
        long pkcs7ContentRef = NativeCrypto.PKCS7_get_content(this.pkcs7Ctx);
        // Content info always exists after parsing; its type stays null when the structure has no
        // inner content.
        this.contentInfo = new ContentInfo();
        if (pkcs7ContentRef != 0) {
            OpenSSLPKCS7Context pkcs7ontent = new OpenSSLPKCS7Context(pkcs7ContentRef, false);
            PKCS7ContentType type = PKCS7ContentType.getByNid(NativeCrypto.PKCS7_get_type_nid(pkcs7ontent));
            if (type == null) {
                throw new PKCS7Exception("Unknow PKCS7 type: " + NativeCrypto.PKCS7_get_type_nid(pkcs7ontent));
            }
            this.contentInfo.setContentType(type);
        }
        // Detached structures keep null content. At most 100 reads are made, and if all are empty
        // the last result is kept.
        if (!isDetached) {
            // Retry reading the content until a non-empty result is returned
            for(int i = 0; i < 100; i++) {
                byte[] content = NativeCrypto.PKCS7_get_data(pkcs7Ctx);
                this.contentInfo.setContent(content);
                if(content != null && content.length > 0 )
                    break;
            }
        }
    }

    /**
     * Parse Signer info
     */
    private void parseSignerInfos() {
        // Wraps the native stack entries directly without duplicating them, unlike setSignerInfos.
        long signersStack = NativeCrypto.PKCS7_get_signer_info(pkcs7Ctx);
        int signersNum = NativeCrypto.sk_PKCS7_SIGNER_INFO_num(signersStack);
        this.signerInfos = new SignerInfo[signersNum];
        for (int i = 0; i < signersNum; i++) {
            long signer = NativeCrypto.sk_PKCS7_SIGNER_INFO_value(signersStack, i);
            this.signerInfos[i] = new SignerInfo(signer);
        }
    }

    /**
     * Parse X.509 attribute certificates
     */
    private void parseAttributeCertificates() {
        long stackOfCertificates = NativeCrypto.PKCS7_get_attribute_certificates(pkcs7Ctx);
        // With no stack the field stays null, and the getter then returns an empty array.
        if (stackOfCertificates != 0) {
            this.atCertificates = new HashSet<X509AttributeCertificate>();
            int certsNum = NativeCrypto.sk_X509AT_num(stackOfCertificates);
            for (int i = 0; i < certsNum; i++) {
                long certRef = NativeCrypto.sk_X509AT_value(stackOfCertificates, i);
                this.atCertificates.add(new X509AttributeCertificate(certRef, false));
            }
        }
    }

    /**
     * Parse certificates
     */
    private void parseCertificates() {
        long stackOfCertificates = NativeCrypto.PKCS7_get_certificates(pkcs7Ctx);
        if (stackOfCertificates != 0) {
            this.certificates = new HashSet<OpenSSLX509CertificateHolder>();
            int certsNum = NativeCrypto.sk_X509_num(stackOfCertificates);
            for (int i = 0; i < certsNum; i++) {
                long certRef = NativeCrypto.sk_X509_value(stackOfCertificates, i);
                certificates.add(new OpenSSLX509CertificateHolder(certRef, false));
            }
        }
    }

    /**
     * Parse revocation lists
     */
    private void parseCrls() {
        long stackOfCrls = NativeCrypto.PKCS7_get_crls(pkcs7Ctx);
        if (stackOfCrls != 0) {
            this.crls = new HashSet<OpenSSLCRLHolder>();
            int crlsNum = NativeCrypto.sk_X509_CRL_num(stackOfCrls);
            for (int i = 0; i < crlsNum; i++) {
                long crlRef = NativeCrypto.sk_X509_CRL_value(stackOfCrls, i);
                crls.add(new OpenSSLCRLHolder(crlRef, false));
            }
        }
    }

    public PKCS7(InputStream is) throws ASN1FormatException, PKCS7Exception, IOException {
        OpenSSLBIOInputStream bioIS = null;
        try {
            bioIS = new OpenSSLBIOInputStream(is, true);
            // Parsing order is type, content, signers, certificates, attribute certificates, then
            // CRLs. The BIO is released and closed even when parsing throws.
            pkcs7Ctx = new OpenSSLPKCS7Context(NativeCrypto.d2i_PKCS7_bio_bel(bioIS.getBioContext()));

            parsetype();
            parseContentInfo();
            parseSignerInfos();
            parseCertificates();
            parseAttributeCertificates();
            parseCrls();

            pkcs7Ctx.dummyTouch();
        } finally {
            if (bioIS != null) {
                bioIS.release();
                bioIS.close();
            }
        }
    }

    public PKCS7(byte[] data) throws ASN1FormatException, PKCS7Exception, IOException {
        this(new ByteArrayInputStream(data));
    }
}
