// Stand-in for the certification authority of the fiscal system: a root CA (EC P-256) kept in the
// stand-ins' state directory that issues the stand-ins' certificates (server TLS, server signing, token),
// publishes its CRL, and makes and verifies the CMS signatures the token and the fiscal server exchange.
package stubs.pki;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLNumber;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CRLConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertPathValidator;
import java.security.cert.CertStore;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The stand-in root CA. {@link #loadOrCreate()} creates it on first use in {@code <state>/pki/} and loads it later.
 */
public final class StandInPki {

    public static final String ROOT_SUBJECT = "CN=Cashbox Stand-in Root CA";
    public static final String SIGNATURE_ALGORITHM = "SHA256withECDSA";
    /** Password of the root key store and of the trust store. */
    public static final char[] PASSWORD = "changeit".toCharArray();

    /** Extensions of the token certificate (DER UTF8String values). */
    public static final String OID_CITY = "1.3.6.1.4.1.12656.106.201.1";
    public static final String OID_ADDRESS = "1.3.6.1.4.1.12656.106.201.2";
    public static final String OID_REGISTRATION_NUMBER = "1.3.6.1.4.1.12656.106.201.3";
    public static final String OID_TOKEN_SERIAL = "1.3.6.1.4.1.12656.106.201.4";
    public static final String OID_MODEL = "1.3.6.1.4.1.12656.106.201.5";
    public static final String OID_OPERATOR_NAME = "1.3.6.1.4.1.12656.106.201.6";
    public static final String OID_OPERATOR_CODE = "1.3.6.1.4.1.12656.106.201.7";
    public static final String OID_UNP = "1.3.6.1.4.1.12656.106.201.8";

    private static final String ROOT_ALIAS = "root";
    private static final long DAY = TimeUnit.DAYS.toMillis(1);
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Path dir;
    private final PrivateKey rootKey;
    private final X509Certificate root;
    private X509CRL crl;
    private long crlRevokedStamp;

    private StandInPki(Path dir, PrivateKey rootKey, X509Certificate root) {
        this.dir = dir;
        this.rootKey = rootKey;
        this.root = root;
    }

    /** The stand-ins' state directory: system property {@code stubs.state.dir}, default {@code stubs/state}. */
    public static Path stateDir() {
        return Paths.get(System.getProperty("stubs.state.dir", "stubs/state"));
    }

    /** Loads the root CA of {@link #stateDir()}, creating it on first use. */
    public static StandInPki loadOrCreate() throws IOException, GeneralSecurityException {
        return loadOrCreate(stateDir());
    }

    public static StandInPki loadOrCreate(Path stateDir) throws IOException, GeneralSecurityException {
        Path dir = stateDir.resolve("pki");
        Files.createDirectories(dir);
        Path store = dir.resolve("root-ca.p12");
        // both stand-ins may start at once: one of them creates the root
        try (FileChannel lockFile = FileChannel.open(dir.resolve(".lock"), StandardOpenOption.CREATE, StandardOpenOption.WRITE);
             FileLock ignored = lockFile.lock()) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            if (Files.exists(store)) {
                try (InputStream in = Files.newInputStream(store)) {
                    ks.load(in, PASSWORD);
                }
            } else {
                KeyPair pair = generateKeyPair();
                X509Certificate root = createRoot(pair);
                ks.load(null, null);
                ks.setKeyEntry(ROOT_ALIAS, pair.getPrivate(), PASSWORD, new X509Certificate[]{root});
                try (OutputStream out = Files.newOutputStream(store)) {
                    ks.store(out, PASSWORD);
                }
            }
            return new StandInPki(dir, (PrivateKey) ks.getKey(ROOT_ALIAS, PASSWORD),
                    (X509Certificate) ks.getCertificate(ROOT_ALIAS));
        }
    }

    /** A new EC P-256 key pair. */
    public static KeyPair generateKeyPair() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"), RANDOM);
        return generator.generateKeyPair();
    }

    private static X509Certificate createRoot(KeyPair pair) throws GeneralSecurityException, IOException {
        long now = System.currentTimeMillis();
        X500Name name = new X500Name(ROOT_SUBJECT);
        X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, newSerial(),
                new Date(now - DAY), new Date(now + 20 * 365 * DAY), name, pair.getPublic());
        JcaX509ExtensionUtils utils = new JcaX509ExtensionUtils();
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
        builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
        builder.addExtension(Extension.subjectKeyIdentifier, false, utils.createSubjectKeyIdentifier(pair.getPublic()));
        return certificate(builder.build(signer(pair.getPrivate())));
    }

    public X509Certificate rootCertificate() {
        return root;
    }

    /**
     * Issues an end-entity certificate signed by the root.
     *
     * @param subject        distinguished name, e.g. {@code "O=Org, CN=123"}
     * @param dnsNames       subject alternative names (the certificate then also gets extended key usage serverAuth); may be empty
     * @param utf8Extensions non-critical extensions: OID to value, each encoded as a DER UTF8String; may be empty
     */
    public X509Certificate issue(String subject, List<String> dnsNames, Map<String, String> utf8Extensions,
                                 Date notBefore, Date notAfter, PublicKey publicKey) throws GeneralSecurityException {
        try {
            X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(root, newSerial(), notBefore, notAfter,
                    new X500Name(subject), publicKey);
            JcaX509ExtensionUtils utils = new JcaX509ExtensionUtils();
            builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
            builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
            builder.addExtension(Extension.authorityKeyIdentifier, false, utils.createAuthorityKeyIdentifier(root));
            builder.addExtension(Extension.subjectKeyIdentifier, false, utils.createSubjectKeyIdentifier(publicKey));
            if (!dnsNames.isEmpty()) {
                GeneralName[] names = dnsNames.stream().map(n -> new GeneralName(GeneralName.dNSName, n)).toArray(GeneralName[]::new);
                builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(names));
                builder.addExtension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(KeyPurposeId.id_kp_serverAuth));
            }
            for (Map.Entry<String, String> e : utf8Extensions.entrySet()) {
                builder.addExtension(new ASN1ObjectIdentifier(e.getKey()), false, new DERUTF8String(e.getValue()));
            }
            return certificate(builder.build(signer(rootKey)));
        } catch (IOException e) {
            throw new GeneralSecurityException(e);
        }
    }

    /** Adds the certificate to the root's CRL (kept in {@code <state>/pki/revoked.txt}: serial in hex, time in ms). */
    public synchronized void revoke(X509Certificate certificate) throws IOException {
        Files.writeString(dir.resolve("revoked.txt"), certificate.getSerialNumber().toString(16) + " " + System.currentTimeMillis() + "\n",
                StandardCharsets.US_ASCII, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    /**
     * The root's current CRL: valid for a week, renewed when older than a day or when the revoked list changed
     * (also by another process); its number is the issue time in seconds.
     */
    public synchronized X509CRL crl() throws GeneralSecurityException, IOException {
        long now = System.currentTimeMillis();
        Path revoked = dir.resolve("revoked.txt");
        long revokedStamp = Files.exists(revoked) ? Files.getLastModifiedTime(revoked).toMillis() : 0;
        if (crl == null || crl.getThisUpdate().getTime() < now - DAY || revokedStamp != crlRevokedStamp) {
            crlRevokedStamp = revokedStamp;
            X509v2CRLBuilder builder = new JcaX509v2CRLBuilder(root, new Date(now));
            builder.setNextUpdate(new Date(now + 7 * DAY));
            builder.addExtension(Extension.cRLNumber, false, new CRLNumber(BigInteger.valueOf(now / 1000)));
            builder.addExtension(Extension.authorityKeyIdentifier, false, new JcaX509ExtensionUtils().createAuthorityKeyIdentifier(root));
            if (revokedStamp != 0) {
                for (String line : Files.readAllLines(revoked, StandardCharsets.US_ASCII)) {
                    String[] entry = line.trim().split(" "); // serial (hex), revocation time (ms)
                    builder.addCRLEntry(new BigInteger(entry[0], 16), new Date(Long.parseLong(entry[1])), CRLReason.keyCompromise);
                }
            }
            crl = new JcaX509CRLConverter().getCRL(builder.build(signer(rootKey)));
        }
        return crl;
    }

    /**
     * Puts the root where the program looks for it: {@code ~/.avpki/Root/certs/} (DER), creates {@code ~/.avpki/CA/crls/},
     * and writes the trust store {@code <state>/truststore.p12} (password {@code changeit}) for {@code javax.net.ssl.trustStore}.
     */
    public void installTrust() throws IOException, GeneralSecurityException {
        Path avpki = Paths.get(System.getProperty("user.home"), ".avpki");
        Path certs = Files.createDirectories(avpki.resolve("Root").resolve("certs"));
        Files.createDirectories(avpki.resolve("CA").resolve("crls"));
        Files.write(certs.resolve("cashbox-stand-in-root.cer"), root.getEncoded());
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("cashbox-stand-in-root", root);
        try (OutputStream out = Files.newOutputStream(dir.getParent().resolve("truststore.p12"))) {
            trust.store(out, PASSWORD);
        }
    }

    /** CMS SignedData over {@code content}, SHA256withECDSA, the signer's certificate included; content left out when detached. */
    public static byte[] sign(byte[] content, boolean encapsulate, PrivateKey key, X509Certificate certificate)
            throws GeneralSecurityException {
        try {
            CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
            generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                    .build(signer(key), certificate));
            generator.addCertificates(new JcaCertStore(List.of(certificate)));
            return generator.generate(new CMSProcessableByteArray(content), encapsulate).getEncoded();
        } catch (CMSException | OperatorException | IOException e) {
            throw new GeneralSecurityException(e);
        }
    }

    /**
     * Verifies a detached CMS over {@code content} against the certificate it carries, and that certificate against the root
     * (chain, validity, CRL). Returns the signer's certificate.
     */
    public X509Certificate verifyDetached(byte[] cms, byte[] content) throws GeneralSecurityException {
        try {
            return verify(new CMSSignedData(new CMSProcessableByteArray(content), cms));
        } catch (CMSException e) {
            throw new GeneralSecurityException("Malformed CMS: " + e.getMessage(), e);
        }
    }

    /** Verifies a CMS with encapsulated content as {@link #verifyDetached} does; returns the content. */
    public byte[] verifyEncapsulated(byte[] cms) throws GeneralSecurityException {
        try {
            CMSSignedData signed = new CMSSignedData(cms);
            if (signed.getSignedContent() == null) {
                throw new GeneralSecurityException("CMS carries no content");
            }
            verify(signed);
            return (byte[]) signed.getSignedContent().getContent();
        } catch (CMSException e) {
            throw new GeneralSecurityException("Malformed CMS: " + e.getMessage(), e);
        }
    }

    private X509Certificate verify(CMSSignedData signed) throws GeneralSecurityException, CMSException {
        Collection<SignerInformation> signers = signed.getSignerInfos().getSigners();
        if (signers.isEmpty()) {
            throw new GeneralSecurityException("CMS has no signer");
        }
        X509Certificate signerCertificate = null;
        for (SignerInformation signer : signers) {
            @SuppressWarnings("unchecked")
            Collection<X509CertificateHolder> matches = signed.getCertificates().getMatches(signer.getSID());
            if (matches.isEmpty()) {
                throw new GeneralSecurityException("CMS does not carry the signer's certificate");
            }
            signerCertificate = certificate(matches.iterator().next());
            try {
                if (!signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(signerCertificate))) {
                    throw new GeneralSecurityException("Signature does not match the content");
                }
            } catch (OperatorException | CMSException e) {
                throw new GeneralSecurityException("Signature does not match the content: " + e.getMessage(), e);
            }
            checkIssued(signerCertificate);
        }
        return signerCertificate;
    }

    /** Checks that the certificate chains to the root, is valid now and is not on the root's CRL. */
    public void checkIssued(X509Certificate certificate) throws GeneralSecurityException {
        PKIXParameters params = new PKIXParameters(Set.of(new TrustAnchor(root, null)));
        try {
            params.addCertStore(CertStore.getInstance("Collection", new CollectionCertStoreParameters(List.of(crl()))));
        } catch (IOException e) {
            throw new GeneralSecurityException(e);
        }
        params.setRevocationEnabled(true);
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        CertPathValidator.getInstance("PKIX").validate(factory.generateCertPath(new ArrayList<>(List.of(certificate))), params);
    }

    /** The value of a UTF8String extension of the certificate, or null when it has none. */
    public static String utf8Extension(X509Certificate certificate, String oid) throws IOException {
        byte[] value = certificate.getExtensionValue(oid);
        return value == null ? null : ((ASN1String) JcaX509ExtensionUtils.parseExtensionValue(value)).getString();
    }

    /** The CN of the certificate's subject (the token's cash register id), or null. */
    public static String commonName(X509Certificate certificate) {
        RDN[] cn = X500Name.getInstance(certificate.getSubjectX500Principal().getEncoded()).getRDNs(BCStyle.CN);
        return cn.length == 0 ? null : IETFUtils.valueToString(cn[0].getFirst().getValue());
    }

    private static ContentSigner signer(PrivateKey key) throws GeneralSecurityException {
        try {
            return new JcaContentSignerBuilder(SIGNATURE_ALGORITHM).build(key);
        } catch (OperatorException e) {
            throw new GeneralSecurityException(e);
        }
    }

    private static X509Certificate certificate(X509CertificateHolder holder) throws GeneralSecurityException {
        return new JcaX509CertificateConverter().getCertificate(holder);
    }

    private static BigInteger newSerial() {
        return new BigInteger(64, RANDOM).add(BigInteger.ONE);
    }
}
