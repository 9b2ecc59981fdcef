/*
 * Marks a native Bign key as private; all behaviour comes from OpenSSLBignKey.
 */
package by.peltelin.crypto.conscrypt;

import java.security.PrivateKey;

public class OpenSSLBignPrivateKey extends OpenSSLBignKey implements PrivateKey {
    private static final long serialVersionUID = 1L;

    public OpenSSLBignPrivateKey(OpenSSLKey key) {
        super(key);
    }
}
