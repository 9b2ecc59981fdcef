package by.peltelin.crypto.conscrypt;

/**
 * Native ENGINE * reference (PKCS#11 engine).
 */
public class OpenSSLEngine extends NativeRef {

    public OpenSSLEngine(long ctx) {
        super(ctx);
    }
}
