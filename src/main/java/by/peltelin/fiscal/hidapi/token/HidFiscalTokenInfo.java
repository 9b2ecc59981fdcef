/*
 * Reads a fiscal token's identity and validity data out of its X.509 certificate. createFrom
 * passes the raw bytes to the private constructor, which runs init and turns any
 * CertificateException into an IOException, so callers see one failure type. init parses the
 * certificate with the JCA factory. It takes the organization and common name from the subject
 * through getValue, two string extensions through getExtensionValue and toDERObject, and the
 * validity dates, then keeps the raw bytes. Fields are set there once and only read by the getters
 * afterwards.
 */
package by.peltelin.fiscal.hidapi.token;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x509.TBSCertificate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

public class HidFiscalTokenInfo implements IHidFiscalTokenInfo {
    /**
     * Standard X.500 attribute types looked up in the subject, interned so equal OIDs share one
     * instance.
     */
    private final static ASN1ObjectIdentifier ORGANIZATION = new ASN1ObjectIdentifier("2.5.4.10").intern();
    private final static ASN1ObjectIdentifier COMMON_NAME = new ASN1ObjectIdentifier("2.5.4.3").intern();

    /**
     * Private extension OIDs. The extension under OID_DEVICEID fills serialNumber, while
     * getDeviceId returns the subject common name.
     */
    private final static String OID_DEVICEID = "1.3.6.1.4.1.12656.106.201.4";
    private final static String OID_UNP = "1.3.6.1.4.1.12656.106.201.8";
    private String organizationName;
    private Date notBefore;
    private Date notAfter;
    private String unp;
    private String deviceid;
    private String serialNumber;
    private byte[] certificateBlob;

    public static HidFiscalTokenInfo createFrom(byte[] data) throws IOException {
        return new HidFiscalTokenInfo(data);
    }

    private HidFiscalTokenInfo(byte[] data) throws IOException {
        try {
            init(data);
        } catch (CertificateException cex) {
            throw new IOException("Can't read token info attributes", cex);
        }
    }

    private void init(byte[] data) throws CertificateException, IOException {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        X509Certificate certificate = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(data));
        // The certificate is re-encoded and must be a three-element sequence, the X.509 layout of
        // to-be-signed part, signature algorithm and signature. Element 0 is then parsed as
        // TBSCertificate.
        ASN1Sequence seq = ASN1Sequence.getInstance(certificate.getEncoded());
        if (seq.size() != 3) {
            throw new CertificateException("Invalid certificate content");
        }
        TBSCertificate tbs = TBSCertificate.getInstance(seq.getObjectAt(0));
        organizationName = getValue(tbs, ORGANIZATION);
        deviceid = getValue(tbs, COMMON_NAME);
        // An absent or non-string extension leaves unp or serialNumber null, unlike the subject
        // values, which fall back to an empty string.
        unp = getExtensionValue(certificate, OID_UNP);
        serialNumber = getExtensionValue(certificate, OID_DEVICEID);
        notBefore = certificate.getNotBefore();
        notAfter = certificate.getNotAfter();
        // The caller's array itself is kept, so getCertificate returns that same array.
        certificateBlob = data;
    }

    /**
     * Returns the text of the first subject RDN carrying oid. Later matching RDNs are ignored, and
     * with no match the result is an empty string, never null.
     */
    private String getValue(TBSCertificate tbs, ASN1ObjectIdentifier oid) {
        String value = null;
        RDN[] rdNs = tbs.getSubject().getRDNs(oid);
        if (rdNs != null && rdNs.length > 0) {
            value = rdNs[0].getFirst().getValue().toString();
        }
        return value != null ? value : "";
    }

    @Override
    public byte[] getCertificate() {
        return certificateBlob;
    }

    @Override
    public String getDeviceId() {
        return deviceid;
    }

    @Override
    public String getOrganizationName() {
        return organizationName;
    }

    @Override
    public String getUnp() {
        return unp;
    }

    @Override
    public String getSerialNumber() {
        return serialNumber;
    }

    @Override
    public Date getNotBefore() {
        return notBefore;
    }

    @Override
    public Date getNotAfter() {
        return notAfter;
    }

    /**
     * getExtensionValue yields the DER OCTET STRING around extnValue, so two parses are needed:
     * the outer one unwraps the octets and the inner one must be an ASN.1 string type. Any other
     * shape returns null.
     */
    private String getExtensionValue(X509Certificate cert, String oid) throws IOException {
        String decoded = null;
        byte[] extensionValue = cert.getExtensionValue(oid);
        if (extensionValue != null) {
            ASN1Primitive derObject = toDERObject(extensionValue);
            if (derObject instanceof DEROctetString) {
                DEROctetString derOctetString = (DEROctetString) derObject;
                derObject = toDERObject(derOctetString.getOctets());
                if (derObject instanceof ASN1String) {
                    ASN1String asn1String = (ASN1String)derObject;
                    decoded = asn1String.getString();
                }
            }
        }
        return decoded;
    }

    private ASN1Primitive toDERObject(byte[] data) throws IOException {
        ASN1InputStream asnInputStream = new ASN1InputStream(new ByteArrayInputStream(data));
        try {
            return asnInputStream.readObject();
        } finally {
            asnInputStream.close();
        }
    }
}
