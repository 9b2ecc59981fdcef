/*
 * Object identifier held as its int arcs. Equality, hashing and the dotted text all derive from
 * that array, while NID lookups in both directions throw the exception NativeCrypto.noLibrary()
 * builds.
 */
package by.peltelin.crypto.conscrypt.util;

import by.peltelin.crypto.conscrypt.NativeCrypto;

import java.util.Arrays;

/**
 * ASN.1 object identifier; its OpenSSL NID comes from the native library.
 */
public final class ObjectIdentifier {
    private final int[] components;

    private ObjectIdentifier(int[] components) {
        // Cloned, so a caller who later changes its own array cannot alter this identifier.
        this.components = components.clone();
    }

    public static ObjectIdentifier newInternal(int[] components) {
        return new ObjectIdentifier(components);
    }

    public static ObjectIdentifier getByNid(int nid) {
        throw NativeCrypto.noLibrary();
    }

    public int getNid() {
        throw NativeCrypto.noLibrary();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ObjectIdentifier && Arrays.equals(components, ((ObjectIdentifier) o).components);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(components);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int c : components) {
            // A dot goes before every arc but the first: {1, 2, 840} gives "1.2.840", and an empty
            // array gives "".
            sb.append(sb.length() == 0 ? "" : ".").append(c);
        }
        return sb.toString();
    }
}
