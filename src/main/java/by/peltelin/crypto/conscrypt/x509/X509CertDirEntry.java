/*
 * Lists the certificates found in every file of one directory. It loads at construction, and
 * getEntries reloads synchronously whenever the directory's modification time has changed, so no
 * background thread is involved. getCertificates builds a fresh list from the current entries on
 * each call, skipping null certificates and optionally filtering with a CertSelector.
 */
package by.peltelin.crypto.conscrypt.x509;

import java.io.File;
import java.io.IOException;
import java.security.cert.CertSelector;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class X509CertDirEntry extends FileEntry {

    private List<X509CertEntry> entries;
    
    public X509CertDirEntry(String filePath) throws CertificateException, IOException {
        super(filePath, true);
        load();
    }
    
    public X509CertDirEntry(File file) throws CertificateException, IOException {
        this(file, true);
    }
    
    public X509CertDirEntry(File file, boolean shouldExist) throws CertificateException, IOException {
        super(file, shouldExist);
        load();
    }
    
    private void load() throws CertificateException, IOException {
        // A missing directory throws only when it is required; otherwise entries becomes an empty
        // list.
        if (!isDirectoryExists()) {
            if (isShouldExist()) {
                throw new IOException("File " + file + " does not exist or is not a directory.");
            }
            
            this.entries = Collections.emptyList();
            return;
        }
        
        File[] files = this.file.listFiles();
        
        List<X509CertEntry> result = new LinkedList<X509CertEntry>();
        // Any X509CertEntry constructor failure propagates and leaves the previous entries in
        // place, since entries is assigned only after the loop.
        for (File file : files) {
            result.add(new X509CertEntry(file));
        }
        
        this.entries = result;
        
    }
    
    /**
     * Synchronized so two callers cannot reload at once; isModified also stores the new time, so
     * each change triggers at most one reload.
     */
    public synchronized List<X509CertEntry> getEntries() throws CertificateException, IOException {
        if (isModified()) {
            load();
        }
        
        return this.entries;
    }
    
    public List<X509Certificate> getCertificates() throws CertificateException, IOException {
        List<X509Certificate> result = new LinkedList<X509Certificate>();
        for (X509CertEntry x509CertEntry : getEntries()) {
            X509Certificate cert = x509CertEntry.getCertificate();
            if (cert != null) {
                result.add(cert);
            }
        }
        
        return result;
    }
    
    public List<X509Certificate> getCertificates(CertSelector certselector) throws CertificateException, IOException {
        // A null selector returns every non-null certificate.
        if (certselector == null) {
            return getCertificates();
        }
        List<X509Certificate> result = new LinkedList<X509Certificate>();
        for (X509CertEntry x509CertEntry : getEntries()) {
            X509Certificate cert = x509CertEntry.getCertificate();
            if (cert != null && certselector.match(cert)) {
                result.add(cert);
            }
        }
        
        return result;
    }
}
