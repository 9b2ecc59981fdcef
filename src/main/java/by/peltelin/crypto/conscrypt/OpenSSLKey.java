/*
 * Wraps a native key handle in NativeRef.EVP_PKEY and hands out Bign private-key views over it.
 */
package by.peltelin.crypto.conscrypt;

import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * Native EVP_PKEY * key.
 */
public class OpenSSLKey {
    private final NativeRef.EVP_PKEY ctx;

    public OpenSSLKey(long ctx) {
        this.ctx = new NativeRef.EVP_PKEY(ctx);
    }

    /**
     * engine and alias are not stored; only ctx is used.
     */
    public OpenSSLKey(long ctx, OpenSSLEngine engine, String alias) {
        this(ctx);
    }

    public NativeRef.EVP_PKEY getNativeRef() {
        return ctx;
    }

    /**
     * Each call returns a new wrapper, but every wrapper shares this same OpenSSLKey.
     */
    public PrivateKey getPrivateKey() {
        return new OpenSSLBignPrivateKey(this);
    }

    /**
     * Every call throws, naming the key's algorithm, so no PrivateKey passed in is converted.
     */
    public static OpenSSLKey fromPrivateKey(PrivateKey key) throws InvalidKeyException {
        throw new InvalidKeyException("not a native key: " + key.getAlgorithm());
    }

    public static PublicKey getPublicKey(X509EncodedKeySpec spec, int type) throws InvalidKeySpecException {
        throw NativeCrypto.noLibrary();
    }

    public static PrivateKey getPrivateKey(PKCS8EncodedKeySpec spec, int type) throws InvalidKeySpecException {
        throw NativeCrypto.noLibrary();
    }
}
