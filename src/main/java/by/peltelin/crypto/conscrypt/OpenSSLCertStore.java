/*
 * Allocates a native certificate store and registers X509_STORE_free as its release call.
 */
package by.peltelin.crypto.conscrypt;

/**
 * Owns a native X509_STORE *.
 */
public class OpenSSLCertStore extends NativeRef {

    public OpenSSLCertStore() {
        super(NativeCrypto.X509_STORE_new());
        new NativeRefFinalizer(this, NativeCrypto::X509_STORE_free);
    }
}
