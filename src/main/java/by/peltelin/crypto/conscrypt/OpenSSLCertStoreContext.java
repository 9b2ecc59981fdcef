/*
 * Allocates a native store context and registers X509_STORE_CTX_free as its release call.
 */
package by.peltelin.crypto.conscrypt;

/**
 * Owns a native X509_STORE_CTX *.
 */
public class OpenSSLCertStoreContext extends NativeRef {

    public OpenSSLCertStoreContext() {
        super(NativeCrypto.X509_STORE_CTX_new());
        new NativeRefFinalizer(this, NativeCrypto::X509_STORE_CTX_free);
    }
}
