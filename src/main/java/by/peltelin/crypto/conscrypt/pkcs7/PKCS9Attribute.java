/*
 * Immutable PKCS#9 attribute: its OID, an int type code and a long data reference. All three are
 * set in the constructor and only read afterwards.
 */
package by.peltelin.crypto.conscrypt.pkcs7;

import by.peltelin.crypto.conscrypt.util.ObjectIdentifier;

/**
 * PKCS#9 attribute: its OID, ASN.1 type and the native value.
 */
public class PKCS9Attribute {
    /**
     * The three constants are the content-type, message-digest and signing-time OIDs, built by
     * newInternal from their arcs.
     */
    public static final ObjectIdentifier CONTENT_TYPE_OID =
            ObjectIdentifier.newInternal(new int[] {1, 2, 840, 113549, 1, 9, 3});
    public static final ObjectIdentifier MESSAGE_DIGEST_OID =
            ObjectIdentifier.newInternal(new int[] {1, 2, 840, 113549, 1, 9, 4});
    public static final ObjectIdentifier SIGNING_TIME_OID =
            ObjectIdentifier.newInternal(new int[] {1, 2, 840, 113549, 1, 9, 5});

    private final ObjectIdentifier oid;
    private final int attributeType;
    /**
     * Long handle passed in by the caller. This class stores it but neither reads nor frees what
     * it refers to.
     */
    private final long dataRef;

    public PKCS9Attribute(ObjectIdentifier oid, int attributeType, long dataRef) {
        this.oid = oid;
        this.attributeType = attributeType;
        this.dataRef = dataRef;
    }

    public ObjectIdentifier getOid() {
        return oid;
    }

    public int getAttributeType() {
        return attributeType;
    }

    public long getDataRef() {
        return dataRef;
    }
}
