/*
 * Holds a CertStoreImport as CertStoreParameters behind a package-private getter and setter, and
 * clone makes a new holder that refers to the same CertStoreImport instance.
 */
package by.peltelin.crypto.conscrypt;

import java.security.cert.CertStoreParameters;

class AvCaCertStoreImportParams implements CertStoreParameters {

    private CertStoreImport impl;

    public AvCaCertStoreImportParams() {
            
    }

    @Override
    public Object clone() {
        AvCaCertStoreImportParams clone = new AvCaCertStoreImportParams();
        clone.impl = impl;
        return clone;
    }

    CertStoreImport getImpl() {
        return impl;
    }

    void setImpl(CertStoreImport impl) {
        this.impl = impl;
    }
}
