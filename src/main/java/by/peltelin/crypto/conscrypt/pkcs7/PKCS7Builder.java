package by.peltelin.crypto.conscrypt.pkcs7;

import by.peltelin.crypto.conscrypt.x509.AlgorithmId;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.cert.CRL;
import java.security.cert.Certificate;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Collects inputs in Java sets and creates the native PKCS7 only in build. Duplicates are dropped
 * by set equality, and iteration order is not defined.
 */
public class PKCS7Builder {
    private PKCS7ContentType type;
    private ContentInfo contentInfo;
    private boolean isDetached;
    private Set<X509Certificate> certificates = new HashSet<X509Certificate>();
    private Set<X509CRL> crls = new HashSet<X509CRL>();
    private Set<SignerInfoBuilder> signerInfoBuilders = new HashSet<SignerInfoBuilder>();

    /**
     * Instances are obtained through newBuilder.
     */
    private PKCS7Builder() {
    }

    /**
     * Construct a PKCS7 builder
     * 
     * @return PKCS7Builder
     */
    public static PKCS7Builder newBuilder() {
        return new PKCS7Builder();
    }

    /**
     * For given content build pkcs7
     * 
     * @param contentInfo
     * @param isDetached
     * @return PKCS7Builder
     */
    public PKCS7Builder forContent(ContentInfo contentInfo, boolean isDetached) {
        // A later content call replaces the earlier content and detached flag.
        this.contentInfo = contentInfo;
        this.isDetached = isDetached;
        return this;
    }

    /**
     * For detached data build pkcs7
     * 
     * @param is
     * @return PKCS7Builder
     */
    public PKCS7Builder forDetachedData(InputStream is) throws IOException {
        return forData(is, true);
    }

    /**
     * For detached data build pkcs7
     * 
     * @param data
     * @return PKCS7Builder
     */
    public PKCS7Builder forDetachedData(byte[] data) throws IOException {
        return forData(new ByteArrayInputStream(data), true);
    }

    /**
     * For attached data build pkcs7
     * 
     * @param data
     * @return PKCS7Builder
     */
    public PKCS7Builder forAttachedData(byte[] data) throws IOException {
        return forData(new ByteArrayInputStream(data), false);
    }

    /**
     * For data build pkcs7
     * 
     * @param data
     * @param isDetached
     * @return PKCS7Builder
     */
    public PKCS7Builder forData(byte[] data, boolean isDetached) throws IOException {
        return forData(new ByteArrayInputStream(data), isDetached);
    }

    /**
     * For given content build pkcs7
     * 
     * @param is
     * @param isDetached
     * @return PKCS7Builder
     */
    public PKCS7Builder forData(InputStream is, boolean isDetached) throws IOException {
        // Reads the whole stream into memory. The stream is not closed here.
        byte[] content = is.readAllBytes();
        return forContent(new ContentInfo(PKCS7ContentType.PKCS7_DATA, content), isDetached);
    }

    /**
     * Add certificates to the generated pkcs7
     * 
     * @param certificates
     * @return PKCS7Builder
     */
    public PKCS7Builder withCertificates(X509Certificate... certificates) {
        // A null array is ignored.
        if (certificates != null) {
            for (X509Certificate certificate : certificates) {
                this.certificates.add(certificate);
            }
        }
        return this;
    }

    /**
     * Add certificates to the generated pkcs7
     * 
     * @param certificates
     * @return PKCS7Builder
     */
    public PKCS7Builder withCertificates(Certificate... certificates) {
        if (certificates != null) {
            for (Certificate certificate : certificates) {
                // Throws ClassCastException for any certificate that is not X.509.
                this.certificates.add((X509Certificate) certificate);
            }
        }
        return this;
    }

    /**
     * Add certificates to the generated pkcs7
     * 
     * @param certificates
     * @return PKCS7Builder
     */
    public PKCS7Builder withCertificates(Collection<? extends Certificate> certificates) {
        if (certificates != null) {
            for (Certificate certificate : certificates) {
                this.certificates.add((X509Certificate) certificate);
            }
        }
        return this;
    }

    /**
     * Add crl to the generated pkcs7
     * 
     * @param crls
     * @return PKCS7Builder
     */
    public PKCS7Builder withRevocationLists(X509CRL... crls) {
        if (crls != null) {
            for (X509CRL crl : crls) {
                this.crls.add(crl);
            }
        }
        return this;
    }

    /**
     * Add crl to the generated pkcs7
     * 
     * @param crls
     * @return PKCS7Builder
     */
    public PKCS7Builder withRevocationLists(CRL... crls) {
        if (crls != null) {
            for (CRL crl : crls) {
                // Throws ClassCastException for any CRL that is not an X509CRL.
                this.crls.add((X509CRL) crl);
            }
        }
        return this;
    }

    /**
     * Add crl to the generated pkcs7
     * 
     * @param crls
     * @return PKCS7Builder
     */
    public PKCS7Builder withRevocationLists(Collection<? extends CRL> crls) {
        if (crls != null) {
            for (CRL crl : crls) {
                this.crls.add((X509CRL) crl);
            }
        }
        return this;
    }

    /**
     * Digest algorithms are ignored; returns this builder unchanged
     * 
     * @param algorithms
     * @return PKCS7Builder
     */
    public PKCS7Builder hashedWith(AlgorithmId... algorithms) {
        return this;
    }

    /**
     * Digest algorithms are ignored; returns this builder unchanged
     * 
     * @param algorithms
     * @return PKCS7Builder
     */
    public PKCS7Builder hashedWith(Collection<AlgorithmId> algorithms) {
        return this;
    }

    /**
     * Digest algorithms are ignored; returns this builder unchanged
     * 
     * @param algorithms
     * @return PKCS7Builder
     */
    public PKCS7Builder hashedWith(String... algorithms) {
        return this;
    }

    /**
     * Add singer info builder to the generated pkcs7 and mark it as signed data
     * 
     * @param signerInfoBuilder
     * @return PKCS7Builder
     */
    public PKCS7Builder signedBy(SignerInfoBuilder signerInfoBuilder) {
        // The type becomes signed data even when the given builder is null.
        this.type = PKCS7ContentType.PKCS7_SIGNED_DATA;
        if (signerInfoBuilder != null) {
            this.signerInfoBuilders.add(signerInfoBuilder);
        }
        return this;
    }

    public PKCS7 build() throws GeneralSecurityException, BuilderException, IOException {
        // If we have not specified any content build DetachedData
        if (contentInfo == null) {
            forDetachedData(new byte[0]);
        }

        // Without signedBy the type stays plain data.
        if (type == null) {
            type = PKCS7ContentType.PKCS7_DATA;
        }

        List<SignerInfo> signerInfos = new ArrayList<SignerInfo>();
        // Each signer's issuer certificate is added so it is embedded with the signature. Signer
        // order follows HashSet iteration, which is not defined.
        for (SignerInfoBuilder b : signerInfoBuilders) {
            SignerInfo si = b.build();
            signerInfos.add(si);
            certificates.add(si.getIssuerCert());
        }
        // The PKCS7 constructor applies pre-computed digests after adding the signers.
        return new PKCS7(type, contentInfo, isDetached, certificates.toArray(new X509Certificate[0]),
                crls.toArray(new X509CRL[0]), signerInfos.toArray(new SignerInfo[0]));
    }
}
