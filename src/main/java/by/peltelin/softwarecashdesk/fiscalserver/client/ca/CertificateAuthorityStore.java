/*
 * Checks a certificate given as raw encoded bytes and reports any failure through
 * CertificateVerificationException.
 */
package by.peltelin.softwarecashdesk.fiscalserver.client.ca;

public interface CertificateAuthorityStore {
    void verifyCertificate(byte[] cert) throws CertificateVerificationException, IllegalArgumentException, IllegalStateException;
}
