/*
 * Creates the fiscal client and the services it needs: a revocation service, message digests
 * chosen by algorithm name, and a certificate authority store. Each creator reports a setup it
 * cannot use by throwing IllegalStateException.
 */
package by.peltelin.softwarecashdesk.fiscalserver.client;

import by.peltelin.softwarecashdesk.fiscalserver.client.ca.CertificateAuthorityStore;
import by.peltelin.softwarecashdesk.fiscalserver.client.revocation.RevocationService;

public interface FiscalClientFactory {

    public static final String BELT_MD = "Belt";

    FiscalClient createClient() throws IllegalStateException;
    RevocationService createRevocationService() throws IllegalStateException;
    MessageDigest createMessageDigest(String algorithm) throws IllegalStateException;
    CertificateAuthorityStore createCertificateAuthorityStore() throws IllegalStateException;
	
}
