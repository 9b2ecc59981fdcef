/*
 * Marks a native Bign key as public; all behaviour comes from OpenSSLBignKey.
 */
package by.peltelin.crypto.conscrypt;

import java.security.PublicKey;

public class OpenSSLBignPublicKey extends OpenSSLBignKey implements PublicKey {
    private static final long serialVersionUID = 1L;

    public OpenSSLBignPublicKey(OpenSSLKey key) {
        super(key);
    }
}
