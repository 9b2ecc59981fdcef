/*
 * Builds a TLS socket factory whose trust decisions come from PKIX path building. Trust anchors
 * are read from an AvRoot key store, and the static CA certificate store supplies further
 * certificates for building paths. The revocationEnabled flag passes straight to
 * setRevocationEnabled.
 */
package by.peltelin.softwarecashdesk.fiscalserver.client.impl;

import by.peltelin.crypto.conscrypt.StaticCACertStore;

import java.security.KeyStore;
import java.security.cert.CertStore;
import java.security.cert.PKIXBuilderParameters;

import javax.net.ssl.CertPathTrustManagerParameters;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

class SSLSocketFactoryBuilder {
    private final StaticCACertStore staticCACertStore;
    private final boolean revocationEnabled;

    public SSLSocketFactoryBuilder(StaticCACertStore staticCACertStore, boolean revocationEnabled) {

        this.staticCACertStore = staticCACertStore;
        this.revocationEnabled = revocationEnabled;
    }

    SSLSocketFactory build() throws Exception {
        //SSL initialization { START
        CertStore certStore = staticCACertStore.getCertStore();

        KeyStore ks = KeyStore.getInstance("AvRoot");
        ks.load(null, null);
        // Trust anchors are the trusted certificate entries of the key store; the constructor
        // throws if there are none, and the null selector places no limit on the target
        // certificate.
        PKIXBuilderParameters builderParameters = new PKIXBuilderParameters(ks, null);
        builderParameters.addCertStore(certStore);
        builderParameters.setRevocationEnabled(revocationEnabled);

        CertPathTrustManagerParameters trustManagerParams = new CertPathTrustManagerParameters(builderParameters);

        String tmDefaultAlg = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmDefaultAlg);
        tmf.init(trustManagerParams);
        TrustManager [] tm = tmf.getTrustManagers();

        SSLContext sslContext;
        sslContext = SSLContext.getInstance("TLS");
        // No key managers, so no client certificate is offered; the null random source leaves the
        // default in place.
        sslContext.init(null, tm, null);
        return sslContext.getSocketFactory();
        //SSL initialization } END
    }
}
