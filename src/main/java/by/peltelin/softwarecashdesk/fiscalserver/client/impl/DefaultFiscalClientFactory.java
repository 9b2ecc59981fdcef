/*
 * Lazily builds an InternalFiscalClientFactory from the stored config the first time any factory
 * method is called, and forwards every call to it. Construction does no work, and every client,
 * revocation service, digest and CA store comes from the same delegate instance.
 */
package by.peltelin.softwarecashdesk.fiscalserver.client.impl;

import by.peltelin.softwarecashdesk.fiscalserver.client.FiscalClient;
import by.peltelin.softwarecashdesk.fiscalserver.client.FiscalClientConfig;
import by.peltelin.softwarecashdesk.fiscalserver.client.FiscalClientFactory;
import by.peltelin.softwarecashdesk.fiscalserver.client.MessageDigest;
import by.peltelin.softwarecashdesk.fiscalserver.client.ca.CertificateAuthorityStore;
import by.peltelin.softwarecashdesk.fiscalserver.client.revocation.RevocationService;

public class DefaultFiscalClientFactory implements FiscalClientFactory {

    private final FiscalClientConfig config;
    /**
     * Null until the first factory call; after that the same delegate serves every later call.
     */
    private FiscalClientFactory delegate;

    public DefaultFiscalClientFactory(FiscalClientConfig config) {
        this.config = config;
    }

    @Override
    public FiscalClient createClient() {
        return getOrCreateFactory().createClient();
    }

    @Override
    public RevocationService createRevocationService() {
        return getOrCreateFactory().createRevocationService();
    }

	@Override
	public MessageDigest createMessageDigest(String algorithm) throws IllegalStateException {
		return getOrCreateFactory().createMessageDigest(algorithm);
	}

	@Override
	public CertificateAuthorityStore createCertificateAuthorityStore() throws IllegalStateException {
		return getOrCreateFactory().createCertificateAuthorityStore();
	}
	
    private FiscalClientFactory getOrCreateFactory() {
        if (delegate == null) {
            delegate = new InternalFiscalClientFactory(config);
        }
        return delegate;
    }

}
