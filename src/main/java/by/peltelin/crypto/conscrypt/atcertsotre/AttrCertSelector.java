/*
 * Filter callback: match decides whether an attribute certificate is selected.
 */
package by.peltelin.crypto.conscrypt.atcertsotre;

import by.peltelin.crypto.conscrypt.x509.x509at.X509AttributeCertificate;

public interface AttrCertSelector {
    boolean match(X509AttributeCertificate cert);
}
