/*
 * Extracts the raw digest bytes from a PKCS #9 message-digest attribute. The constructor checks
 * the attribute's OID and native reference, DER-encodes its OCTET STRING value and strips the
 * two-byte header, and getDigest hands out copies of the result.
 */
package by.peltelin.crypto.conscrypt.pkcs7;

import by.peltelin.crypto.conscrypt.NativeCrypto;

public class MessageDigestAttribute {
    byte[] dgst = null;

    public MessageDigestAttribute(PKCS9Attribute attr) throws PKCS7Exception {
        if (attr == null) {
            throw new PKCS7Exception("Error get PKCS9 Message digest attribute, attr is null");
        }
        if (!attr.getOid()
                .equals(PKCS9Attribute.MESSAGE_DIGEST_OID)) {
            throw new PKCS7Exception("Error get PKCS9 Message digest attribute");
        }
        long ptr = attr.getDataRef();
        if (ptr == 0) {
            throw new PKCS7Exception("Error get PKCS9 Message digest attribute ptr is null");
        }
        long poctet = NativeCrypto.ASN1_TYPE_get_ASN1_OCTET_STRING(ptr);
        if (poctet == 0) {
            throw new PKCS7Exception("Error get PKCS9 Message digest octet string is NULL");
        }
        byte[] octetDgst = NativeCrypto.i2d_ASN1_OCTET_STRING(poctet);
        // Accepts only a DER OCTET STRING (tag 4) whose single short-form length byte equals the
        // remaining bytes, so digests longer than 127 bytes are rejected; a 32-byte digest arrives
        // as 34 bytes starting 04 20.
        if (octetDgst == null || octetDgst.length < 2 || octetDgst[0] != 4
                || (octetDgst[1] + 2) != octetDgst.length) {
            throw new PKCS7Exception("Error get PKCS9 Message digest OCTET STRING format error");
        }
        dgst = new byte[octetDgst.length - 2];
        System.arraycopy(octetDgst, 2, dgst, 0, dgst.length);
    }

    public byte[] getDigest() {
        return dgst.clone();
    }
}
