/*
 * Builds the fiscal-server client pieces: the HTTP fiscal client, the revocation service, Belt
 * digests and the CA store. Each factory method first registers the crypto provider, because the
 * TLS setup, key store and digest look up algorithms by provider. The fiscal client's TLS
 * connection checks revocation, while the revocation service's own connection does not. Both share
 * one lazily built AppConfig held in a field. Construction failures surface as
 * IllegalStateException.
 */
package by.peltelin.softwarecashdesk.fiscalserver.client.impl;

import by.peltelin.crypto.conscrypt.AvProvider;
import by.peltelin.crypto.conscrypt.StaticCACertStore;
import by.peltelin.softwarecashdesk.config.AppConfig;
import by.peltelin.softwarecashdesk.fiscalserver.client.FiscalClient;
import by.peltelin.softwarecashdesk.fiscalserver.client.FiscalClientConfig;
import by.peltelin.softwarecashdesk.fiscalserver.client.FiscalClientFactory;
import by.peltelin.softwarecashdesk.fiscalserver.client.MessageDigest;
import by.peltelin.softwarecashdesk.fiscalserver.client.ca.CertificateAuthorityStore;
import by.peltelin.softwarecashdesk.fiscalserver.client.http.HttpRepository;
import by.peltelin.softwarecashdesk.fiscalserver.client.http.ObjectMarshaller;
import by.peltelin.softwarecashdesk.fiscalserver.client.http.impl.InternalHttpClient;
import by.peltelin.softwarecashdesk.fiscalserver.client.http.impl.InternalHttpRepository;
import by.peltelin.softwarecashdesk.fiscalserver.client.http.impl.InternalHttpRevocationRepository;
import by.peltelin.softwarecashdesk.fiscalserver.client.http.impl.JacksonObjectMarshaller;
import by.peltelin.softwarecashdesk.fiscalserver.client.revocation.RevocationService;

import java.net.MalformedURLException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;

import javax.net.ssl.SSLSocketFactory;

class InternalFiscalClientFactory implements FiscalClientFactory {
    private final FiscalClientConfig config;
    /**
     * Null until the first getConfig call, then reused by every later client and revocation
     * service built by this factory.
     */
    private AppConfig appConfig;

    public InternalFiscalClientFactory(FiscalClientConfig config) {
        this.config = config;
    }

    @Override
    public FiscalClient createClient() {
        insertProvider();
        try {
            AppConfig config = getConfig();
            // Revocation checking is on for fiscal-server traffic.
            InternalHttpClient httpClient = new InternalHttpClient(createSslSocketFactory(true));
            HttpRepository protocol = new InternalHttpRepository(httpClient, config.getFiscalServerConfig());
            ObjectMarshaller marshaller = new JacksonObjectMarshaller();
            return new HttpFiscalClient(protocol, marshaller);
        } catch (Exception e) {
            // Wraps everything, including the IllegalStateException from TLS setup, so callers may
            // see one nested inside another.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public RevocationService createRevocationService() {
        insertProvider();
        try {
            // Revocation checking is off for the connection the revocation service itself uses.
            InternalHttpClient httpClient = new InternalHttpClient(createSslSocketFactory(false));
            InternalHttpRevocationRepository repository = new InternalHttpRevocationRepository(httpClient);
            StaticCACertStore staticCACertStore = StaticCACertStore.getInstance();
            return new DefaultRevocationService(getConfig(), httpClient, repository, staticCACertStore);
        } catch (IllegalStateException ex) {
            throw ex;
        } catch (Exception e) {
            throw new IllegalStateException("RevocationService initialization failed", e);
        }
    }

    @Override
    public MessageDigest createMessageDigest(String algorithm) throws IllegalStateException {
        insertProvider();
        try {
            return new MessageDigestAvProvImpl(algorithm);
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new IllegalStateException("MessageDigest initialization failed", e);
        }
    }

    @Override
    public CertificateAuthorityStore createCertificateAuthorityStore() throws IllegalStateException {
        insertProvider();
        try {
            StaticCACertStore staticCACertStore = StaticCACertStore.getInstance();
            return new DefaultCertificateAuthorityStore(staticCACertStore);
        } catch (IllegalStateException ex) {
            throw ex;
        } catch (Exception e) {
            throw new IllegalStateException("CertificateAuthorityStore initialization failed", e);
        }
    }

    private void insertProvider() {
        // Inserted at position 1, the most preferred slot, and only when no provider named
        // AvAndroidProvider is registered yet, so the check keys on that name.
        if (Security.getProvider("AvAndroidProvider") == null)
            Security.insertProviderAt(new AvProvider(), 1);
    }

    private SSLSocketFactory createSslSocketFactory(boolean revocationEnabled) {
        try {
            StaticCACertStore staticCACertStore = StaticCACertStore.getInstance();
            SSLSocketFactoryBuilder builder = new SSLSocketFactoryBuilder(staticCACertStore, revocationEnabled);
            return builder.build();
        } catch (Exception e) {
            // Any failure in building the TLS context, such as a missing algorithm or key store
            // type, becomes an IllegalStateException.
            throw new IllegalStateException("TLS initialization failed", e);
        }
    }

    /**
     * If AppConfig construction throws MalformedURLException, the field stays null and the next
     * call tries again.
     */
    private AppConfig getConfig() throws MalformedURLException {
        if (appConfig == null) {
            appConfig = new AppConfig(config);
        }
        return appConfig;
    }
}
