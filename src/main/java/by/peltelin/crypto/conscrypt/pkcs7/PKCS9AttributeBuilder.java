/*
 * Creates PKCS#9 attribute objects for signing time, content type and message digest. Each pairs
 * an attribute OID with an ASN.1 type tag and a native value reference. The message digest one
 * carries a zero reference, since no value is built here.
 */
package by.peltelin.crypto.conscrypt.pkcs7;

import by.peltelin.crypto.conscrypt.NativeCrypto;

import java.util.Date;

public class PKCS9AttributeBuilder {

    public static PKCS9Attribute buildSigningTime(Date date) {
        long time = NativeCrypto.ASN1_UTCTIME_create(date);
        // 23 = ASN.1 UTCTime
        return new PKCS9Attribute(PKCS9Attribute.SIGNING_TIME_OID, 23, time);
        
    }

    public static PKCS9Attribute buildContentType(PKCS7ContentType ct) {

        long ref = NativeCrypto.OBJ_nid2obj(ct.getOid().getNid());
        // 6 = ASN.1 OBJECT IDENTIFIER
        return new PKCS9Attribute(PKCS9Attribute.CONTENT_TYPE_OID, 6, ref);

    }

    public static PKCS9Attribute buildMessageDigest() {
        // 4 = ASN.1 OCTET STRING
        return new PKCS9Attribute(PKCS9Attribute.MESSAGE_DIGEST_OID, 4, 0L);
    }

}
