/*
 * Holds one CRL read from one file. The CRL is parsed at construction, or taken from a given
 * object when the file exists, and getCRL re-parses the file when reloading is on and the file's
 * modification time has changed. A missing or non-regular file yields a null CRL.
 */
package by.peltelin.crypto.conscrypt.x509;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;

public class X509CRLEntry extends FileEntry {

    private X509CRL crl;
    /**
     * Set after the first load, which does not read it.
     */
    private boolean reloadModifiedCRL;
    
    public X509CRLEntry(File file, boolean reloadModifiedCRL) throws IOException, CertificateException, CRLException {
        super(file, true);
        load(null);
        this.reloadModifiedCRL = reloadModifiedCRL;
    }
    
    X509CRLEntry(File file, boolean reloadModifiedCRL, X509CRL crl) throws IOException, CertificateException, CRLException {
        super(file, true);
        load(crl);
        this.reloadModifiedCRL = reloadModifiedCRL;
    }

    public X509CRL getCRL() throws CertificateException, IOException, CRLException {
        if (reloadModifiedCRL && isModified()) {
            load(null);
        }
        
        return crl;
    }
    
    /**
     * Parses a single CRL with the X.509 CertificateFactory and closes the stream even when
     * parsing throws.
     */
    public static X509CRL loadCRL(File file) throws CertificateException, CRLException, IOException {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            return (X509CRL) cf.generateCRL(fis);
        } finally {
            if (fis != null) {
                fis.close();
            }
        }
    }
    
    /**
     * Overwrites the file with the CRL's DER encoding.
     */
    public static void saveCRL(File file, X509CRL crl) throws IOException, CRLException {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(crl.getEncoded());
        } finally {
            if (fos != null) {
                fos.close();
            }
        }
    }
    
    private void load(X509CRL opt) throws CertificateException, CRLException, IOException {
        if (!isFileExists()) {
            crl = null;
            return;
        }
        
        // opt is used only when the file exists, so a caller supplying it must write the file
        // first.
        if (opt != null) {
            crl = opt;
        } else {
            crl = loadCRL(file);
        }
    }
    
}
