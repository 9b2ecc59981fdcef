/*
 * Collects the signer's key, certificate, digest algorithm, optional precomputed digest and
 * attributes, then build creates a SignerInfo from them. Signing time and content type become
 * signed attributes as soon as they are set, so they enter the list in call order alongside any
 * added through withSignedAttributes. build requires digest algorithm, certificate and key,
 * checked in that order, and hands over the builder's own lists rather than copies.
 */
package by.peltelin.crypto.conscrypt.pkcs7;

import by.peltelin.crypto.conscrypt.x509.AlgorithmId;
import by.peltelin.crypto.conscrypt.x509.AlgotithmAliase;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SignerInfoBuilder {

    private PrivateKey privateKey;
    private X509Certificate signerCertificate;

    private AlgorithmId digestAlgorithm;

    private Date signingTime;
    private PKCS7ContentType contentType;

    /**
     * These lists are passed to SignerInfo by build; later additions change what its getters
     * return but not the native attributes already added.
     */
    private List<PKCS9Attribute> signedAttributes = new ArrayList<PKCS9Attribute>();
    private List<PKCS9Attribute> attributes = new ArrayList<PKCS9Attribute>();

    private byte[] prehashedDigest;

    /**
     * Private, so instances come only from newBuilder.
     */
    private SignerInfoBuilder() {
        
    }

    public static SignerInfoBuilder newBuilder() {
        return new SignerInfoBuilder();
    }

    /**
     * Sets key and certificate together; either may be replaced later by the single setters.
     */
    public SignerInfoBuilder withCredentials(PrivateKey privateKey, X509Certificate signerCertificate) {
        withPrivateKey(privateKey);
        withCertificate(signerCertificate);
        return this;
    }

    public SignerInfoBuilder withCertificate(X509Certificate signerCertificate) {
        this.signerCertificate = signerCertificate;
        return this;
    }

    public SignerInfoBuilder withPrivateKey(PrivateKey privateKey) {
        this.privateKey = privateKey;
        return this;
    }

    public SignerInfoBuilder withDigestAlgorithm(AlgorithmId algorithm) {
        this.digestAlgorithm = algorithm;
        return this;
    }

    /**
     * The name is first mapped through AlgotithmAliase.aliaseToName, and AlgorithmId.get can throw
     * NoSuchAlgorithmException for the result.
     */
    public SignerInfoBuilder withDigestAlgorithm(String algorithmName) throws NoSuchAlgorithmException {
        return withDigestAlgorithm(AlgorithmId.get(AlgotithmAliase.aliaseToName(algorithmName)));
    }

    /**
     * Optional; the array is stored as given and becomes SignerInfo.getDigest, and build passes
     * null when it was never set.
     */
    public SignerInfoBuilder withDigest(byte[] md) throws NoSuchAlgorithmException {
        prehashedDigest = md;
        return this;
    }


    public SignerInfoBuilder withCurrentSigningTime() {
        return withSigningTime(new Date());
    }

    /**
     * Each call appends another signing time attribute while the field keeps only the latest date,
     * so calling twice leaves two attributes and getSigningTime reports the second.
     */
    public SignerInfoBuilder withSigningTime(Date signingTime) {
        this.signingTime = signingTime;
        signedAttributes.add(PKCS9AttributeBuilder.buildSigningTime(signingTime));
        return this;
    }

    /**
     * Same append behaviour as withSigningTime, for the content type attribute.
     */
    public SignerInfoBuilder withContentType(PKCS7ContentType contentType) {
        this.contentType = contentType;
        signedAttributes.add(PKCS9AttributeBuilder.buildContentType(contentType));
        return this;
    }

    /**
     * Appends after any attributes already added rather than replacing them.
     */
    public SignerInfoBuilder withSignedAttributes(List<PKCS9Attribute> signedAttributes) {
        this.signedAttributes.addAll(signedAttributes);
        return this;
    }

    public SignerInfoBuilder withAttributes(List<PKCS9Attribute> attributes) {
        this.attributes.addAll(attributes);
        return this;
    }

    public SignerInfo build() throws BuilderException, InvalidKeyException, IOException,
                                        GeneralSecurityException {

        // Checks run in this order, so with everything missing the exception names the digest
        // algorithm.
        if (digestAlgorithm == null) {
            throw new BuilderException("digest algorithm required");
        }
        if (signerCertificate == null) {
            throw new BuilderException("sertificate required");
        }
        if (privateKey == null) {
            throw new BuilderException("private key required");
        }

        return new SignerInfo(signerCertificate, privateKey, digestAlgorithm,
                                    signedAttributes, attributes, prehashedDigest);
    }


    /**
     * @return the privateKey
     */
    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    /**
     * @return the signerCertificate
     */
    public X509Certificate getSignerCertificate() {
        return signerCertificate;
    }

    /**
     * @return the digestAlgorithm
     */
    public AlgorithmId getDigestAlgorithm() {
        return digestAlgorithm;
    }

    /**
     * @return the signingTime
     */
    public Date getSigningTime() {
        return signingTime;
    }

    /**
     * @return the contentType
     */
    public PKCS7ContentType getContentType() {
        return contentType;
    }

    /**
     * @return the signedAttributes
     */
    public List<PKCS9Attribute> getSignedAttributes() {
        // Returns the live list, the same one build passes to SignerInfo.
        return signedAttributes;
    }

    /**
     * @return the attributes
     */
    public List<PKCS9Attribute> getAttributes() {
        return attributes;
    }


}
