package by.peltelin.crypto.conscrypt;

import java.security.Provider;

/**
 * The Av provider: the root certificate key store ~/.avpki/Root, the CA certificate store
 * ~/.avpki/CA and the X.509 certificate factory. TLS, signatures and trust managers stay with the JDK.
 */
public final class AvProvider extends Provider {
    private static final long serialVersionUID = 1L;

    public static final String NAME = "AvAndroidProvider";
    static final String CA_CERT_STORE = "AvCA";

    public AvProvider() {
        super(NAME, "1.0", "Av provider: AvRoot key store, AvCA cert store");
        put("KeyStore.AvRoot", AvRootKeyStore.class.getName());
        put("CertStore." + CA_CERT_STORE, AvCACertStore.class.getName());
        put("CertificateFactory.X.509", OpenSSLX509CertificateFactory.class.getName());
        put("Alg.Alias.CertificateFactory.X509", "X.509");
    }

    /** PKCS#11 engine of the native library. */
    public static OpenSSLEngine getPKCS11Engine() {
        throw NativeCrypto.noLibrary();
    }
}
