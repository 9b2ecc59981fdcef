/*
 * Presents the user's personal certificates as a read-only key store whose entries are built in
 * engineLoad. On Windows that method loads AvUniversalJNI and calls the native loadMSCertificates.
 * Elsewhere it matches each personal store index line to a PKCS#11 slot by device serial and reads
 * the certificate through the token key store for that provider type. Lookups scan the in-memory
 * KeyEntry list by alias and hand out copies of chains. Keys cannot be read and every setter or
 * delete throws, so engineLoad must run before any lookup returns data.
 */
package by.peltelin.crypto.conscrypt;

import by.peltelin.crypto.conscrypt.util.NativeLibraryLoader;
import by.peltelin.crypto.conscrypt.util.PKCS11SlotHelper;
import by.peltelin.crypto.conscrypt.util.PKCS11SlotInfo;
import by.peltelin.crypto.conscrypt.util.PersonalStoreIndex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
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
import java.util.Iterator;
import java.util.List;

public class AvPersonalKeyStore extends KeyStoreSpi {
    
    /**
     * Entries in load order. Lookups take the first entry whose alias matches.
     */
    private List<KeyEntry> entries = new ArrayList<KeyEntry>();
    /**
     * Created on the first engineLoad and reused afterwards, including by generateCertificate.
     */
    private CertificateFactory cf;
    private boolean win;        
    
    @Override
    public Key engineGetKey(String alias, char[] password)
            throws NoSuchAlgorithmException, UnrecoverableKeyException {
        throw new UnsupportedOperationException();
    }

    @Override
    public Certificate[] engineGetCertificateChain(String alias) {
        if (alias == null) {
            return null;
        }
        return getChain(alias);
    }
    
    /**
     * An alias with no entry yields ProvType.UNKNOWN, which engineIsKeyEntry treats as "not a key
     * entry".
     */
    private AbstractTokenKeyStore.ProvType getProvType(String alias) {
        for (KeyEntry entry : entries) {
            if (entry.getAlias().equals(alias)) {
                return entry.getProvType();
            }
        }
        return AbstractTokenKeyStore.ProvType.UNKNOWN;
    }
    
    private KeyEntry getEntry(String alias) {
        for (KeyEntry entry : entries) {
            if (entry.getAlias().equals(alias)) {
                return entry;
            }
        }
        return null;
    }
    
    /**
     * The chain array is cloned so callers cannot reorder the stored array, though the certificate
     * objects are shared. An entry whose chain is null is skipped, so it counts in engineSize and
     * engineAliases but not in engineContainsAlias.
     */
    private X509Certificate[] getChain(String alias) {
        for (KeyEntry entry : entries) {
            if (entry.getAlias().equals(alias)) {
                X509Certificate[] chain = entry.getChain();
                if (chain != null) {
                    return chain.clone();
                }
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
        // The enumeration wraps a live iterator over the list. Reloading while a caller is still
        // enumerating makes ArrayList's iterator fail with ConcurrentModificationException.
        final Iterator<KeyEntry> iterator = entries.iterator();        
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
        if (alias == null) {
            return false;
        }
        // Any entry with a known provider type counts as a key entry, although engineGetKey never
        // returns a key.
        AbstractTokenKeyStore.ProvType provType = getProvType(alias);
        if (!provType.isKnown()) {
            return false;
        }
        return true;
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
        for (KeyEntry entry : entries) {
            X509Certificate[] chain = entry.getChain();
            // Only the leaf, at index 0, is compared, and the first entry whose leaf equals cert
            // wins.
            if (chain != null && cert != null && cert.equals(chain[0])) {
                return entry.getAlias();
            }
        }
        return null;
    }

    @Override
    public void engineStore(OutputStream stream, char[] password) throws IOException, NoSuchAlgorithmException,
            CertificateException {
    }

    @Override
    public void engineLoad(InputStream stream, char[] password)
            throws IOException, NoSuchAlgorithmException, CertificateException {

        // Clearing first means that a reload replaces the previous entries instead of adding to
        // them.
        entries.clear();

        if (cf == null) {
            cf = CertificateFactory.getInstance("X.509");
        }
        try {            
            NativeLibraryLoader nll = NativeLibraryLoader.getInstance("conscrypt");
            win = nll.isWin();
            if (win) {
                nll.loadLibrary("AvUniversalJNI");
                loadMSCertificates();
            } else {
                PersonalStoreIndex index = new PersonalStoreIndex();
                index.load(PersonalStoreIndex.getIndexFile());
                for (String stringEntry : index.getEntries()) {
                    try {
                        // Lines are parsed one at a time, and an IOException on one line is
                        // printed and skipped so the rest still load.
                        PersonalStoreIndex.StoreEntry entry = PersonalStoreIndex.StoreEntry.parse(stringEntry, 0);
                        // Index lines whose provider type does not map to a known ProvType are
                        // skipped.
                        AbstractTokenKeyStore.ProvType provType = AbstractTokenKeyStore.ProvType.valueOfName(entry.getProviderType());
                        if (!provType.isKnown()) {
                            continue;
                        }
                        SmartCardKeyStore atk = AbstractTokenKeyStore.getInstance(provType);
                        PKCS11SlotInfo[] si = PKCS11SlotHelper.getSlotList(entry.getProviderType());
                        if (si == null) {
                            continue;
                        }
                        // find the slot holding the device with the indexed serial number
                        int slot = -1;
                        // The loop does not stop at the first match, so the last matching slot is
                        // used: if slots 0 and 3 both carry the serial, slot becomes 3. Only the
                        // slot's serial is trimmed, and the comparison ignores case.
                        for (int i = 0; i < si.length; i++) {
                            String s1 = si[i].getSerialNumber().trim();
                            String s2 = entry.getDeviceSerial();
                            if (s1.equalsIgnoreCase(s2)) {
                                slot = si[i].getSlotID();
                            }
                        }
                        if (slot == -1) {
                            continue;
                        }
                        // The token key store is asked with a composed alias such as
                        // "prov=P,label=L,dev_serial=S,slot_id=3". The same string becomes this
                        // store's alias for the entry.
                        String label = "prov="+entry.getProviderType()+",label="+entry.getLabel()+",dev_serial="+entry.getDeviceSerial()+",slot_id="+slot;
                        X509Certificate cert = (X509Certificate)atk.engineGetCertificate(label);
                        if (cert == null) {
                            continue;
                        }
                        KeyEntry keyEntry = new KeyEntry(cert, label, provType);
                        if (keyEntry != null) {
                            entries.add(keyEntry);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();                        
                    }
                }
            }
        } catch (KeyStoreException e) {
            // Checked KeyStoreException from the platform or token path is rethrown unchecked as
            // ProviderException and keeps its message and cause.
            throw new ProviderException(e.getMessage(), e);
        }
    }

    private native void loadMSCertificates() throws KeyStoreException;

    /**
     * Parses every certificate in the data and appends them to certCollection. Any failure is
     * absorbed, so the collection keeps only what was already added.
     */
    private void generateCertificate(byte[] data, Collection<Certificate> certCollection) {
        try {
            Collection<? extends Certificate> c = cf.generateCertificates(new ByteArrayInputStream(data));
            certCollection.addAll(c);
        } catch (CertificateException ignore) {
        } catch (Throwable t) {
        }
    }

    /**
     * Stores the certificates, in the collection's iteration order, as one entry under the given
     * alias. Any throwable, for example from the provider-type lookup, is absorbed and no entry is
     * added.
     */
    private void generateCertificateChainAndKey(String alias, Collection<X509Certificate> certificates, int provType) {
        try {
            X509Certificate[] array = certificates.toArray(new X509Certificate[0]);
            entries.add(new KeyEntry(array, alias, AbstractTokenKeyStore.ProvType.valueOf(provType)));
        } catch (Throwable t) {
        }
    }

}
