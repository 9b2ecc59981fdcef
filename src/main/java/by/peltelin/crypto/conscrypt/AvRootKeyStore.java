/*
 * Presents trusted root certificates as a certificate-only key store. engineLoad fills a list of
 * alias and chain entries, on Windows through the native loadMSCertificates and elsewhere from the
 * files under ~/.avpki/Root/certs, each file name serving as an alias. Lookups scan that list by
 * alias or by leaf certificate and return copies of chains. They never yield keys, every modifying
 * call throws UnsupportedOperationException, and engineStore does nothing.
 */
package by.peltelin.crypto.conscrypt;

import by.peltelin.crypto.conscrypt.util.ByteArrayUtil;
import by.peltelin.crypto.conscrypt.util.NativeLibraryLoader;
import by.peltelin.crypto.conscrypt.x509.X509CertDirEntry;
import by.peltelin.crypto.conscrypt.x509.X509CertEntry;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.ProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AvRootKeyStore extends KeyStoreSpi {

    private static class CertificateChainEntry {

            private X509Certificate[] chain;
            private String alias;

            public CertificateChainEntry(X509Certificate[] chain, String alias) {
                this.chain = chain;
                // Without an alias, the array's identity hash in decimal is used, so such aliases
                // differ from one chain array to another but are not stable across loads.
                if (alias == null) {
                    this.alias = String.valueOf(chain.hashCode());
                } else {
                    this.alias = alias;
                }
            }

            public final X509Certificate[] getChain() {
                return chain;
            }

            public final String getAlias() {
                return alias;
            }
        }
    
    private List<CertificateChainEntry> entries = new ArrayList<CertificateChainEntry>();
    private CertificateFactory cf;
        
    @Override
    public Key engineGetKey(String alias, char[] password)
            throws NoSuchAlgorithmException, UnrecoverableKeyException {
        return null;
    }

    @Override
    public Certificate[] engineGetCertificateChain(String alias) {
        if (alias == null) {
            return null;
        }
        return getChain(alias);
    }

    /**
     * The first entry with an equal alias wins. Its chain array is cloned, while the certificates
     * inside are shared.
     */
    private X509Certificate[] getChain(String alias) {
        for (CertificateChainEntry entry : entries) {
            if (entry.getAlias().equals(alias)) {
                return entry.getChain().clone();
            }
        }
        return null;
    }

    @Override
    public Certificate engineGetCertificate(String alias) {
        X509Certificate[] certificateChain = getChain(alias);
        return (certificateChain == null || certificateChain.length == 0)
                ? null
                : certificateChain[0];
    }

    @Override
    public Date engineGetCreationDate(String alias) {        
        return null;
    }

    @Override
    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
            throws KeyStoreException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void engineDeleteEntry(String alias) throws KeyStoreException {
        throw new UnsupportedOperationException();
    }

    @Override
    public Enumeration<String> engineAliases() {
        final Iterator<CertificateChainEntry> iterator = entries.iterator();        
        return new Enumeration<String>() {
            @Override
            public boolean hasMoreElements() {
                return iterator.hasNext();
            }

            @Override
            public String nextElement() {
                return iterator.next().getAlias();
            }
        };
    }

    @Override
    public boolean engineContainsAlias(String alias) {
        return getChain(alias) != null;
    }

    @Override
    public int engineSize() {
        return entries.size();
    }

    @Override
    public boolean engineIsKeyEntry(String alias) {        
        return false;
    }

    @Override
    public boolean engineIsCertificateEntry(String alias) {
        return getChain(alias) != null;
    }

    @Override
    public String engineGetCertificateAlias(Certificate cert) {
        if (cert == null) {
            return null;
        }
        return getCertificateAlias(cert);
    }

    private String getCertificateAlias(Certificate cert) {
        for (CertificateChainEntry entry : entries) {
            if (cert.equals(entry.getChain()[0])) {
                return entry.getAlias();
            }
        }
        return null;
    }

    @Override
    public void engineStore(OutputStream stream, char[] password) throws IOException, NoSuchAlgorithmException,
            CertificateException {
    }

    /**
     * Resolves a path under ".avpki" in the user's home directory. For a home of /home/u and
     * "Root/certs" this gives /home/u/.avpki/Root/certs.
     */
    static File getAvPKIDir(String dir) {

        String home = System.getProperty("user.home");

        File ca = new File(home, ".avpki");

        return new File(ca, dir);
    }

    @Override
    public void engineLoad(InputStream stream, char[] password)
            throws IOException, NoSuchAlgorithmException, CertificateException {
        try {
            // Clearing first makes a reload replace the previous entries.
            entries.clear();            
            NativeLibraryLoader nll = NativeLibraryLoader.getInstance("conscrypt");
            boolean win = nll.isWin();
            if (win) {                
                nll.loadLibrary("AvUniversalJNI");
                loadMSCertificates();
            } else {
                X509CertDirEntry certsDir = new X509CertDirEntry(getAvPKIDir("Root/certs"), false);
                // Entries go through a HashSet, so entries that are equal under X509CertEntry's
                // equals yield one store entry, and the resulting order is undefined.
                Set<X509CertEntry> certs = new HashSet<X509CertEntry>(certsDir.getEntries());                
                for (X509CertEntry certificate : certs) {
                    entries.add(new CertificateChainEntry(new X509Certificate[]{certificate.getCertificate()}, certificate.getFile().getName()));
                } 
            }
        } catch (KeyStoreException e) {
            throw new ProviderException(e.getMessage(), e);
        }
    }

    private native void loadMSCertificates() throws KeyStoreException;

    /**
     * Lazily creates the X.509 factory, then appends every certificate parsed from the data to
     * certCollection. Parse errors are absorbed, leaving the collection as it was.
     */
    private void generateCertificate(byte[] data, Collection<Certificate> certCollection) {
        try {
            if (cf == null) {
                cf = CertificateFactory.getInstance("X.509");
            }
            Collection<? extends Certificate> c = cf.generateCertificates(new ByteArrayInputStream(data));
            certCollection.addAll(c);
        } catch (CertificateException e) {
        } catch (Throwable t) {
        }
    }

    private void generateCertificateChain(String alias, Collection<X509Certificate> certificates) {
        try {
            if (certificates == null || certificates.isEmpty()) {
                return;
            }
            // A null alias makes the StringBuilder constructor throw, which the outer catch
            // absorbs, so no entry is added.
            StringBuilder sb = new StringBuilder(alias);
            X509Certificate cert = certificates.iterator().next();
            try {
                // The first certificate's DER encoding is hashed with SHA-1, so "Root CA" becomes
                // "Root CA certhash:" followed by the digest in hex. If hashing fails the alias
                // stays unchanged.
                MessageDigest md = MessageDigest.getInstance("SHA1");
                byte[] digest = md.digest(cert.getEncoded());
                sb.append(" certhash:").append(ByteArrayUtil.toHexString(digest));                
            } catch (Throwable ignore) {
            }
            alias = sb.toString();
            X509Certificate[] array = certificates.toArray(new X509Certificate[0]);                
            entries.add(new CertificateChainEntry(array, alias));            
        } catch (Throwable t) {            
        }
    }

}
