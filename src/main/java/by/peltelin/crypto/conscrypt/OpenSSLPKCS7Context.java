/*
 * Wraps a native PKCS7 handle, freeing owned handles through PKCS7_free once unreachable.
 */
package by.peltelin.crypto.conscrypt;

/**
 * Native PKCS7 * reference.
 */
public class OpenSSLPKCS7Context extends NativeRef {

    public OpenSSLPKCS7Context() {
        this(NativeCrypto.PKCS7_new());
    }

    public OpenSSLPKCS7Context(long ctx) {
        this(ctx, true);
    }

    public OpenSSLPKCS7Context(long ctx, boolean owned) {
        super(ctx);
        // With owned false nothing here ever frees the handle.
        if (owned) {
            new NativeRefFinalizer(this, NativeCrypto::PKCS7_free);
        }
    }
}
