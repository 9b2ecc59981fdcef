/*
 * Maps each PKCS #7 content type to its object identifier under 1.2.840.113549.1.7 and looks a
 * type up by OID or by native NID. Both lookups throw IllegalArgumentException for an unknown
 * value rather than returning null.
 */
package by.peltelin.crypto.conscrypt.pkcs7;

import by.peltelin.crypto.conscrypt.util.ObjectIdentifier;

/**
 * PKCS7 Content Type types
 */
public enum PKCS7ContentType {
    PKCS7_DATA(ObjectIdentifier.newInternal(new int[] {1, 2, 840, 113549, 1, 7, 1})),
    PKCS7_SIGNED_DATA(ObjectIdentifier.newInternal(new int[] {1, 2, 840, 113549, 1, 7, 2})),
    PKCS7_ENVELOPED_DATA(ObjectIdentifier.newInternal(new int[] {1, 2, 840, 113549, 1, 7, 3})),
    PKCS7_SIGNED_AND_ENVELOPED_DATA(ObjectIdentifier.newInternal(new int[] {1, 2, 840, 113549, 1, 7, 4})),
    PKCS7_DIGESTED_DATA(ObjectIdentifier.newInternal(new int[] {1, 2, 840, 113549, 1, 7, 5})),
    PKCS7_ENCRYPTED_DATA(ObjectIdentifier.newInternal(new int[] {1, 2, 840, 113549, 1, 7, 6}));

    private ObjectIdentifier oid;

    private PKCS7ContentType(ObjectIdentifier oid) {
        this.oid = oid;
    }

    public ObjectIdentifier getOid() {
        return this.oid;
    }

    /**
     * Linear scan over all constants using ObjectIdentifier equality; the first match is returned.
     */
    public static PKCS7ContentType getByOid(ObjectIdentifier oid) {
        for(PKCS7ContentType t : PKCS7ContentType.values()) {
            if(t.getOid().equals(oid)) return t;
        }
        throw new IllegalArgumentException("No such content type with OID = " + oid);
    }

    /**
     * Converts the NID to an OID first, then rethrows any lookup failure with the NID in the
     * message, without the original exception as cause.
     */
    public static PKCS7ContentType getByNid(int nid) {
        try {
            return getByOid(ObjectIdentifier.getByNid(nid));
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("No such content type with NID = " + nid);
        }
    }
}
