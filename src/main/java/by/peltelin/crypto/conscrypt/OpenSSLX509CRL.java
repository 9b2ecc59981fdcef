package by.peltelin.crypto.conscrypt;

/**
 * CRL owning a native X509_CRL *.
 */
public class OpenSSLX509CRL extends OpenSSLCRLHolder {

    public OpenSSLX509CRL(long ctx) {
        super(ctx, true);
    }
}
