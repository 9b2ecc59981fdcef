package by.peltelin.crypto.conscrypt;

import java.security.cert.CertStoreParameters;

/**
 *
 * Parameters for the CA certificate store implemented by the {@link AvCaCertStore}
 * class.
 *
 */
public class AvCaCertStoreParams implements CertStoreParameters {

    /**
     * Stored in milliseconds as given; zero or negative values are not checked.
     */
    private long crlRefreshTime;

    /**
     * Creates an <code>AvCaCertStoreParams</code> with the specified parameter:
     * refresh time for CRLs in milliseconds.
     *
     * @param _crlRefreshTime refresh time for CRLs in milliseconds
     */
    public AvCaCertStoreParams(long _crlRefreshTime) {
        setCrlRefreshTime(_crlRefreshTime);
    }

    /** Returns a clone of this object */
    @Override
    public Object clone() {
        // The only field is a long, so the clone is fully independent of this instance.
        return new AvCaCertStoreParams(getCrlRefreshTime());
    }

    /**
     * @return refresh time for CRLs in milliseconds
     */
    long getCrlRefreshTime() {
        return crlRefreshTime;
    }

    /**
     * @param crlRefreshTime refresh time for CRLs in milliseconds
     */
    void setCrlRefreshTime(long crlRefreshTime) {
        this.crlRefreshTime = crlRefreshTime;
    }
}
