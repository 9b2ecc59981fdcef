package by.peltelin.crypto.conscrypt;

import java.security.Key;

/**
 * Bign key held by the native library.
 */
abstract class OpenSSLBignKey implements Key, OpenSSLKeyHolder {
    private static final long serialVersionUID = 1L;

    private final transient OpenSSLKey key;

    OpenSSLBignKey(OpenSSLKey key) {
        this.key = key;
    }

    @Override
    public OpenSSLKey getOpenSSLKey() {
        return key;
    }

    @Override
    public String getAlgorithm() {
        return "Bign";
    }

    /** The key material stays in the native library. */
    @Override
    public String getFormat() {
        return null;
    }

    @Override
    public byte[] getEncoded() {
        return null;
    }
}
