/*
 * Caches the X.509 certificate parsed from a file and reparses it whenever the FileEntry base
 * reports the file as modified. A file that does not exist yields null instead of an error.
 */
package by.peltelin.crypto.conscrypt.x509;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class X509CertEntry extends FileEntry {

    private X509Certificate certificate;

    public X509CertEntry(File file) throws CertificateException, IOException {
        super(file, true);
        // Runs after super, so the inherited file field is already set when load reads it.
        load();
    }

    public X509Certificate getCertificate() throws CertificateException, IOException {
        if (isModified()) {
            load();
        }

        return certificate;
    }

    public static X509Certificate loadCertificate(File file) throws CertificateException, IOException {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        try (FileInputStream fis = new FileInputStream(file)) {
            // Reads only the first certificate in the stream; malformed content throws
            // CertificateException. The stream is closed either way.
            return (X509Certificate) cf.generateCertificate(fis);
        }
    }

    private void load() throws CertificateException, IOException {
        certificate = isFileExists() ? loadCertificate(file) : null;
    }
}
