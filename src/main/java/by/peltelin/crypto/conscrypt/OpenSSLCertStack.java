/*
 * Allocates a native certificate stack and registers sk_X509_free as its release call.
 */
package by.peltelin.crypto.conscrypt;

/**
 * Owns a native STACK_OF(X509) *.
 */
public class OpenSSLCertStack extends NativeRef {

    public OpenSSLCertStack() {
        super(NativeCrypto.sk_X509_new());
        new NativeRefFinalizer(this, NativeCrypto::sk_X509_free);
    }
}
