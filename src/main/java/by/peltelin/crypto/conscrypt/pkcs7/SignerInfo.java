/*
 * Wraps a native PKCS#7 signer info handle, either built for signing or adopted from a parsed
 * message. For signing, the public constructor converts certificate and key to native form,
 * allocates the handle, binds certificate, key and digest, then adds signed and unsigned
 * attributes in that order. The package constructor only adopts a handle and reads back its
 * message digest and content type attributes. verify picks the attached or detached path from the
 * message and data argument; each path opens a native data BIO, checks the signature against the
 * signer's certificate from the message, and frees the BIO.
 */
package by.peltelin.crypto.conscrypt.pkcs7;

import by.peltelin.crypto.conscrypt.NativeCrypto;
import by.peltelin.crypto.conscrypt.OpenSSLBIOInputStream;
import by.peltelin.crypto.conscrypt.OpenSSLKey;
import by.peltelin.crypto.conscrypt.OpenSSLKeyHolder;
import by.peltelin.crypto.conscrypt.OpenSSLX509CertificateHolder;
import by.peltelin.crypto.conscrypt.ref.OpenSSLContext;
import by.peltelin.crypto.conscrypt.ref.OpenSSLNativeResourceFinalizer;
import by.peltelin.crypto.conscrypt.x509.AlgorithmId;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class SignerInfo implements OpenSSLContext {

    /**
     * Signed attributes known to this object: the list passed in for signing, or the ones read
     * back by loadSignedAttributes; null when the package constructor got a zero handle.
     */
    private List<PKCS9Attribute> signedAttributes;

    /**
     * Unsigned attributes passed in for signing; stays null for signer infos adopted from an
     * existing handle.
     */
    private List<PKCS9Attribute> attributes;

    /* Params */
    private OpenSSLX509CertificateHolder issuerCert;
    private OpenSSLKey privateKey;
    private AlgorithmId digestAlgorithmId;
    boolean need_del; 
    byte[] prehashedDigest;
    
    /**
     * Native signer info handle, also the identity used by equals and hashCode; zero means none.
     */
    private transient long pkcs7SICtx;

    /**
     * Adopts a handle from elsewhere: no finalizer is registered here, so the handle is not freed
     * through this object. With a zero handle nothing is loaded and both attribute lists stay
     * null.
     */
    SignerInfo(long signerinfo_ref) {

        pkcs7SICtx = signerinfo_ref;

        if (pkcs7SICtx != 0) {
            loadSignedAttributes();

            dummyTouch();
        }
    }

    /**
     * Rebuilds the list from the handle, adding the message digest attribute first and the content
     * type second, each only if present; signing time is not added and is read on demand by
     * getSigningTime.
     */
    public void loadSignedAttributes() {
        signedAttributes = new ArrayList<PKCS9Attribute>();

        long mdattr = NativeCrypto.PKCS7_get_signed_attribute(pkcs7SICtx, PKCS9Attribute.MESSAGE_DIGEST_OID.getNid());
        if (mdattr != 0) {
            // 4 = ASN.1 OCTET STRING
            signedAttributes.add(new PKCS9Attribute(PKCS9Attribute.MESSAGE_DIGEST_OID, 4, mdattr));
        }

        long ctattr = NativeCrypto.PKCS7_get_signed_attribute(pkcs7SICtx, PKCS9Attribute.CONTENT_TYPE_OID.getNid());
        if (ctattr != 0) {
            // 6 = ASN.1 OBJECT IDENTIFIER
            signedAttributes.add(new PKCS9Attribute(PKCS9Attribute.CONTENT_TYPE_OID, 6, ctattr));
        }
    }

    public SignerInfo(X509Certificate issuerCert, PrivateKey privateKey, AlgorithmId digest_id,
                      List<PKCS9Attribute> signedAttributes, List<PKCS9Attribute> attributes,
                      byte[] prehashedDigest) throws CertificateEncodingException,
                                            InvalidKeyException, NoSuchAlgorithmException {

        // The issuer certificate is set while pkcs7SICtx is still zero, so setIssuerCert skips its
        // native signer identifier step; the certificate reaches the handle through
        // PKCS7_SIGNER_INFO_set below.
        setIssuerCert(issuerCert);
        setPrivateKey(privateKey);
        setDigestAlgorithmId(digest_id);
        this.prehashedDigest = prehashedDigest;

        pkcs7SICtx = NativeCrypto.PKCS7_SIGNER_INFO_new();
        // Created right after allocation and before the digest lookup that may throw; the instance
        // is not stored, and its resourceFree passes the context to free.
        new MyResourceFinalizer(this);

        // The digest is looked up by the nid of the algorithm's OID; zero means none is known and
        // construction fails.
        long evpMd = NativeCrypto.EVP_get_digestbynid(digest_id.getOID().getNid());
        if (evpMd == 0) {
            throw new NoSuchAlgorithmException("Can not find message digest " + digest_id);
        }

        NativeCrypto.PKCS7_SIGNER_INFO_set(pkcs7SICtx,
                                            this.issuerCert.getContext(),
                                            this.privateKey.getNativeRef().getNativeRef(),
                                            evpMd);
        // Touching key and certificate after the native call keeps their Java holders in use until
        // it has returned.
        this.privateKey.getNativeRef().dummyTouch();
        this.issuerCert.dummyTouch();

        // Attributes go in after certificate, key and digest are bound; both lists must be
        // non-null because each is iterated.
        setSignedAttributes(signedAttributes);
        setAttribues(attributes);

        dummyTouch();
    }

    private static class MyResourceFinalizer extends OpenSSLNativeResourceFinalizer {

        public MyResourceFinalizer(SignerInfo referent) {
            super(referent);
        }

        /**
         * Receives the native context and hands it to free, which skips zero.
         */
        @Override
        public void resourceFree(long context) throws Throwable {
            SignerInfo.free(context);
        }

    }

    private static void free(long libCtx) throws Throwable {
        if (libCtx != 0) {
            NativeCrypto.PKCS7_SIGNER_INFO_free(libCtx);
        }
    }

    public X509Certificate getIssuerCert() {
        return issuerCert;
    }

    private void setDigestAlgorithmId(AlgorithmId digestAlgorithmId) {
        this.digestAlgorithmId = digestAlgorithmId;
    }

    /**
     * Reads the signing time attribute straight from the handle and returns null when it is
     * missing, is not a UTCTime, or holds no UTCTime value; the calendar is in UTC before the
     * native call fills it.
     */
    public Date getSigningTime() {
        long attr = NativeCrypto.PKCS7_get_signed_attribute(pkcs7SICtx,
                PKCS9Attribute.SIGNING_TIME_OID.getNid());
        Date date = null;

        if (attr != 0) {
            if (NativeCrypto.ASN1_TYPE_get(attr) == 23) { //UTCTIME
                long utc = NativeCrypto.ASN1_TYPE_get_ASN1_UTCTIME(attr);
                if (utc != 0) {
                    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                    NativeCrypto.ASN1_TIME_to_Calendar(utc, calendar);
                    date = calendar.getTime();
                }
            }
        }

        dummyTouch();
        return date;
    }

    /**
     * Returns null when the content type attribute is missing or is not an OBJECT IDENTIFIER;
     * otherwise the object's nid is mapped to a PKCS7ContentType.
     */
    public PKCS7ContentType getContentType() {
        long attr = NativeCrypto.PKCS7_get_signed_attribute(pkcs7SICtx,
                PKCS9Attribute.CONTENT_TYPE_OID.getNid());

        PKCS7ContentType ct = null;

        if (attr != 0) {
            if (NativeCrypto.ASN1_TYPE_get(attr) == 6) { //OBJECT
                long obj = NativeCrypto.ASN1_TYPE_get_ASN1_OBJECT(attr);
                ct = PKCS7ContentType.getByNid(NativeCrypto.OBJ_obj2nid(obj));
            }
        }

        dummyTouch();
        return ct;
    }

    /**
     * Returns the stored list itself, so it is the same list the caller or builder passed in.
     */
    public List<PKCS9Attribute> getSignedAttributes() {
        return signedAttributes;
    }

    public List<PKCS9Attribute> getAttributes() {
        return attributes;
    }

    public AlgorithmId getDigestAlgorithmId() {
        return digestAlgorithmId;
    }

    public byte[] getDigest() {
        return prehashedDigest;
    }

    /**
     * Looks the signer's certificate up in the given message; all three verify paths depend on
     * this lookup.
     */
    public X509Certificate getCertificate(PKCS7 p7) {
        return p7.getCertificate(this);
    }

    public byte[] getSubjectKeyIdentifier() {
        byte[] skid = NativeCrypto.PKCS7_skid_from_signer_info(pkcs7SICtx);
        dummyTouch();
        return skid;
    }

    @Override
    public long getContext() {
        return pkcs7SICtx;
    }

    public byte[] getIssuer() {
        byte[] issuer = NativeCrypto.PKCS7_issuer_from_signer_info(pkcs7SICtx);
        dummyTouch();
        return issuer;
    }

    public byte[] getSerialNumber() {
        byte[] serial = NativeCrypto.PKCS7_serial_from_signer_info(pkcs7SICtx);
        dummyTouch();
        return serial;
    }

    /**
     * Wraps the certificate in a native holder; the signer identifier is written to the handle
     * only when one already exists, so a call before allocation just stores the holder.
     */
    public void setIssuerCert(X509Certificate issuerCert) throws CertificateEncodingException {
        this.issuerCert = new OpenSSLX509CertificateHolder(issuerCert);

        /* Set issuer name for pkcs7si */

        if (pkcs7SICtx != 0) {
            NativeCrypto.PKCS7_SIGNER_INFO_set_signer_identifier(pkcs7SICtx, this.issuerCert.getContext());
        }

        this.issuerCert.dummyTouch();
    }

    private void setPrivateKey(PrivateKey privateKey) throws InvalidKeyException
    {
        // A key that already holds a native key is reused; any other key is converted, which can
        // throw InvalidKeyException.
        if (privateKey instanceof OpenSSLKeyHolder) {
            this.privateKey = ((OpenSSLKeyHolder) privateKey).getOpenSSLKey();
        } else {
            this.privateKey = OpenSSLKey.fromPrivateKey(privateKey);
        }
    }

    /**
     * Stores the caller's list itself and adds each attribute to the handle by OID nid, ASN.1 type
     * tag and data reference; a message digest attribute from PKCS9AttributeBuilder carries a zero
     * data reference.
     */
    private void setSignedAttributes(List<PKCS9Attribute> signedAttributes) {
        this.signedAttributes = signedAttributes;
        for (PKCS9Attribute attrib : signedAttributes) {
            NativeCrypto.PKCS7_add_signed_attribute(pkcs7SICtx, attrib.getOid().getNid(), attrib.getAttributeType(), attrib.getDataRef());
        }
        dummyTouch();
    }

    /**
     * Same as setSignedAttributes, but for the unsigned attribute set.
     */
    private void setAttribues(List<PKCS9Attribute> attributes) {
        this.attributes = attributes;
        for (PKCS9Attribute attrib : attributes) {
            NativeCrypto.PKCS7_add_attribute(pkcs7SICtx, attrib.getOid().getNid(), attrib.getAttributeType(), attrib.getDataRef());
        }
        dummyTouch();
    }

    /**
     * Verifies a message with embedded content: unlike verifyDetached, no external BIO is passed
     * to PKCS7_dataInit. Returns this on a native result of 1 and null on any other; a certificate
     * that cannot be encoded becomes an IllegalArgumentException.
     */
    private SignerInfo verifyAttached(PKCS7 p7) {
        long data = 0;
        try {
            final OpenSSLX509CertificateHolder cert = OpenSSLX509CertificateHolder.getCertificateHolder(getCertificate(p7));
            data = NativeCrypto.PKCS7_dataInit(p7.getPKCS7Context(), 0L);

            int result = NativeCrypto.PKCS7_signatureVerify(data, p7.getPKCS7Context(), pkcs7SICtx, cert.getContext());

            cert.dummyTouch();
            p7.getPKCS7Context().dummyTouch();
            dummyTouch();

            if (result != 1) {
                return null;
            } else {
                return this;
            }
        } catch (CertificateEncodingException cee) {
            throw new IllegalArgumentException("Can not parse certificate from passed PKCS7", cee);
        } finally {
            // Freed only if dataInit returned a BIO, whether verification finished or threw.
            if (data != 0L) {
                NativeCrypto.BIO_free_all(data);
            }
        }
    }

    /**
     * Verifies against caller data: the bytes are wrapped in a BIO stream and fed to
     * PKCS7_dataInit. Unlike the attached path, a certificate that cannot be encoded yields null
     * rather than an exception.
     */
    private SignerInfo verifyDetached(PKCS7 p7, byte[] data) throws PKCS7Exception {
        long bio = 0;
        OpenSSLBIOInputStream dataBio = null;

        try {
            dataBio = new OpenSSLBIOInputStream(new ByteArrayInputStream(data), true);
            bio = NativeCrypto.PKCS7_dataInit(p7.getPKCS7Context(), dataBio.getBioContext());

            X509Certificate cert = getCertificate(p7);
            OpenSSLX509CertificateHolder opensslX509 = null;
            // A certificate already in native form is used directly; others are wrapped.
            if (cert instanceof OpenSSLX509CertificateHolder) {
                opensslX509 = (OpenSSLX509CertificateHolder) cert;
            }
            else{
                opensslX509 = new OpenSSLX509CertificateHolder(cert);
            }
            
            int result = NativeCrypto.PKCS7_signatureVerify(bio, p7.getPKCS7Context(), pkcs7SICtx, opensslX509.getContext());

            opensslX509.dummyTouch();
            p7.getPKCS7Context().dummyTouch();
            dummyTouch();

            if (result != 1) {
                return null;
            } else {
                return this;
            }
        } catch (CertificateEncodingException cee) {
            cee.printStackTrace();
            return null;
        } finally {
            // Releases both the stream and the native BIO; a close failure surfaces as a
            // RuntimeException.
            try {
                dataBio.close();
                NativeCrypto.BIO_free_all(bio);
            } catch (IOException ioe) {
                throw new RuntimeException(ioe);
            }
        }
    }
    /**
     * Like verifyAttached on the embedded content, but calls
     * PKCS7_signatureVerifyWithoutHashComparing; result handling and the exception on an
     * unencodable certificate match, apart from the version check below.
     */
    SignerInfo verifyWithoutHashComparing(PKCS7 p7) {
        long data = 0;

        try {
            final OpenSSLX509CertificateHolder cert = OpenSSLX509CertificateHolder.getCertificateHolder(getCertificate(p7));
            data = NativeCrypto.PKCS7_dataInit(p7.getPKCS7Context(), 0L);

            int result = NativeCrypto.PKCS7_signatureVerifyWithoutHashComparing(data, p7.getPKCS7Context(), pkcs7SICtx, cert.getContext());

            cert.dummyTouch();
            p7.getPKCS7Context().dummyTouch();
            dummyTouch();

            // certificates reporting version 999 are never accepted here
            if (cert.getVersion() == 999 || result != 1) {
                return null;
            } else {
                return this;
            }
        } catch (CertificateEncodingException cee) {
            throw new IllegalArgumentException("Can not parse certificate from passed PKCS7", cee);
        } finally {
            NativeCrypto.BIO_free_all(data);
        }
    }

    /**
     * Chooses the path by message kind: detached needs data and attached forbids it, so a mismatch
     * either way is an IllegalArgumentException. For example, detached with data goes to
     * verifyDetached, and attached with null goes to verifyAttached.
     */
    SignerInfo verify(PKCS7 p7, byte data[]) throws PKCS7Exception, SignatureException {
        if (p7.isDetached() && data == null) {
            throw new IllegalArgumentException("No data to verify signature. Data can not be null with detached sign");
        }
        if (!p7.isDetached() && data != null) {
            throw new IllegalArgumentException("Two sets of data. Data should be null with attached sign");
        }

        if (data == null)
            return verifyAttached(p7);
        else {
            return verifyDetached(p7, data);
        }
    }

    /**
     * Shorthand for attached messages; throws IllegalArgumentException if p7 is detached.
     */
    SignerInfo verify(PKCS7 p7) throws PKCS7Exception, SignatureException {
        return verify(p7, null);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds the 64-bit handle into an int, e.g. 0x100000002 gives 0x100000002 ^ 0x1 =
        // 0x100000003, cast to 3, so the result is 31 + 3 = 34.
        result = prime * result + (int)(pkcs7SICtx ^ (pkcs7SICtx >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        SignerInfo other = (SignerInfo)obj;
        // Two wrappers of the same native handle are equal, matching hashCode.
        if (pkcs7SICtx != other.pkcs7SICtx)
            return false;
        return true;
    }


    /**
     * Passes the handle through a native call and stores the result; because the field is read
     * here after earlier native calls, this object stays in use until they have returned.
     */
    void dummyTouch() {
        pkcs7SICtx = NativeCrypto.DUMMY_touch(pkcs7SICtx);
    }

}
