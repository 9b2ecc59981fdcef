package by.peltelin.crypto.conscrypt;

import java.security.Provider;

/**
 * The Av provider: the root certificate key store ~/.avpki/Root, the CA certificate store
 * ~/.avpki/CA, the X.509 certificate factory and belt-hash. TLS, signatures and trust managers stay
 * with the JDK.
 */
public final class AvProvider extends Provider {
    private static final long serialVersionUID = 1L;

    static final String CA_CERT_STORE = "AvCA";

    public AvProvider() {
        super("AvAndroidProvider", "1.0", "Av provider: AvRoot key store, AvCA cert store, belt-hash");
        put("KeyStore.AvRoot", AvRootKeyStore.class.getName());
        put("CertStore." + CA_CERT_STORE, AvCACertStore.class.getName());
        put("CertificateFactory.X.509", OpenSSLX509CertificateFactory.class.getName());
        put("MessageDigest.Belt", BeltMessageDigestSpi.class.getName());
        put("Alg.Alias.MessageDigest.stb-belt-md", "Belt");
        put("Alg.Alias.MessageDigest.1.2.112.0.2.0.34.101.31.81", "Belt");
    }

    /** PKCS#11 engine of the native library. */
    public static OpenSSLEngine getPKCS11Engine() {
        throw NativeCrypto.noLibrary();
    }
}
