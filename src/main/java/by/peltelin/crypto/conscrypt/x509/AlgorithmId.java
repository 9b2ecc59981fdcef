/*
 * Wraps an ObjectIdentifier; looking one up by name always fails.
 */
package by.peltelin.crypto.conscrypt.x509;

import by.peltelin.crypto.conscrypt.NativeCrypto;
import by.peltelin.crypto.conscrypt.util.ObjectIdentifier;

import java.security.NoSuchAlgorithmException;

/**
 * Algorithm identifier; names are resolved by the native library.
 */
public class AlgorithmId {
    private final ObjectIdentifier oid;

    private AlgorithmId(ObjectIdentifier oid) {
        this.oid = oid;
    }

    public static AlgorithmId get(String name) throws NoSuchAlgorithmException {
        // Every name fails with NoSuchAlgorithmException, carrying the name and the noLibrary
        // exception as cause. The constructor is private, so no outside code can obtain an
        // instance.
        throw new NoSuchAlgorithmException(name, NativeCrypto.noLibrary());
    }

    public ObjectIdentifier getOID() {
        return oid;
    }

    @Override
    public String toString() {
        return oid.toString();
    }
}
