/*
 * Presents certificates and keys on the token as a read-only JCA key store that asks the engine
 * from AvProvider.getPKCS11Engine() on every lookup instead of keeping loaded objects. engineLoad
 * seeds the alias set from the personal store index. Each certificate or key lookup appends
 * ",nocache=true" to the alias, calls NativeCrypto with the engine context and records the alias
 * once something comes back. Every write, delete, store, creation-date and reverse-alias call
 * throws UnsupportedOperationException.
 */
package by.peltelin.crypto.conscrypt;

import by.peltelin.crypto.conscrypt.util.PersonalStoreIndex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.crypto.spec.SecretKeySpec;

/**
 * Read-only token key store with no JCA level caching. Certificates and keys
 * are loaded from the token through the engine on each request.
 *
 * Storing is not supported.
 *
 */
public class AvKeyStoreNoCache extends KeyStoreSpi {

    private static final String READ_ONLY_MSG = "Read only token";

    private static final String OPERATION_NOT_SUPPORTED = "Operation not supported";

    private static final String UNABLE_TO_READ_PRIVATE_KEY_MSG = "Unable to read private key from smart card";

    /**
     * Aliases of certificates and private keys that the engine has returned. Each alias is added
     * once, because every add is guarded by a contains check.
     */
    private List<String> certEntries = new ArrayList<String>();
    private List<String> keyEntries = new ArrayList<String>();

    /**
     * Every alias known so far: those from the index plus those found by lookups. It is a HashSet,
     * so engineAliases has no defined order and duplicates collapse.
     */
    private Set<String> allEntries = new HashSet<String>(); // including all

    @Override
    public Enumeration<String> engineAliases() {
        return Collections.enumeration(allEntries);
    }

    @Override
    public int engineSize() {
        return allEntries.size();
    }

    @Override
    public boolean engineContainsAlias(String alias) {
        return allEntries.contains(alias);
    }

    @Override
    public Certificate engineGetCertificate(String alias) {
        Certificate certificate = null;

        long engineRef = AvProvider.getPKCS11Engine().getContext();

        // The engine gets the suffixed alias, so for "mykey" it is asked for "mykey,nocache=true".
        // A zero reference means the token has no such certificate.
        long certRef = NativeCrypto.ENGINE_stb_load_cert_ctrl(engineRef, addNoCacheSuffix(alias));

        if (certRef == 0) {
            return null;
        }

        try {
            CertificateFactory certFactory = CertificateFactory
                    .getInstance("X.509");

            // The certificate is DER-encoded while the native handle is still valid, and the
            // handle is freed straight after, before the bytes are parsed.
            byte[] certBytes = NativeCrypto.i2d_X509(certRef);

            NativeCrypto.X509_free(certRef);

            if (certBytes == null || certBytes.length == 0) {
                return null;
            }

            InputStream in = new ByteArrayInputStream(certBytes);
            certificate = certFactory.generateCertificate(in);

        } catch (CertificateException e) {
            e.printStackTrace();
        }

        // This point is reached only after the engine returned a non-empty encoding, including
        // when parsing threw and certificate is still null.
        if (!certEntries.contains(alias)) {
            certEntries.add(alias);
        }

        if (!allEntries.contains(alias)) {
            allEntries.add(alias);
        }

        return certificate;
    }

    /**
     * Appends the no-cache marker to the alias.
     *
     * @param alias
     * @return alias with the marker, or null for a null alias
     */
    private String addNoCacheSuffix(String alias) {
        // A null alias passes through unchanged and gets no suffix.
        if (alias == null) {
            return alias;
        }

        return alias +",nocache=true";
    }

    @Override
    public String engineGetCertificateAlias(Certificate cert) {
        throw new UnsupportedOperationException(OPERATION_NOT_SUPPORTED);
    }

    @Override
    public Certificate[] engineGetCertificateChain(String alias) {
        Certificate certificate = engineGetCertificate(alias);
        if (certificate == null) {
            return null;
        }

        // The chain holds only the leaf certificate returned for the alias. Issuers are not looked
        // up.
        X509Certificate[] certChain = { (X509Certificate) certificate };

        return certChain;
    }

    @Override
    public Date engineGetCreationDate(String alias) {
        throw new UnsupportedOperationException(OPERATION_NOT_SUPPORTED);
    }

    @Override
    public Key engineGetKey(String alias, char[] password)
            throws NoSuchAlgorithmException, UnrecoverableKeyException {

        String noCacheAlias = addNoCacheSuffix(alias);

        // Loading the key and updating the alias collections happen under this store's lock, so
        // concurrent engineGetKey calls do not modify the lists together.
        synchronized (this) {
            // A "secret," prefix selects the secret-key path. For "secret,abc" the suffixed form
            // "secret,abc,nocache=true" loses its prefix, and "abc,nocache=true" is passed on.
            // That path records no alias.
            if (noCacheAlias.startsWith("secret,")) {
                return loadSecretKey(noCacheAlias.substring("secret,".length()), password);
            }

            OpenSSLKey openSSLKey = loadPrivateKey(noCacheAlias, password);

            if (openSSLKey != null) {
                if (!keyEntries.contains(alias)) {
                    keyEntries.add(alias);
                }

                if (!allEntries.contains(alias)) {
                    allEntries.add(alias);
                }

                return openSSLKey.getPrivateKey();
            } else {
                return null; // no private key for the alias is stored
            }
        }
    }

    @Override
    public boolean engineIsCertificateEntry(String alias) {
        // Both type checks answer from allEntries, so any known alias is reported as a certificate
        // entry and as a key entry alike.
        return engineContainsAlias(alias);
    }

    @Override
    public boolean engineIsKeyEntry(String alias) {
        return engineContainsAlias(alias);
    }

    @Override
    public void engineLoad(InputStream stream, char[] password)
            throws IOException, NoSuchAlgorithmException, CertificateException {

        // The engine is initialised before the index is read. The stream and password arguments
        // are not used.
        AvProvider.getPKCS11Engine().getContext(); // to force load engine

        PersonalStoreIndex index = new PersonalStoreIndex();
        index.load(PersonalStoreIndex.getIndexFile());

        // allEntries is not cleared first, so repeated loads add to the aliases found earlier.
        for (String entry : index.getEntries()) {
            allEntries.add(entry);
        }
    }

    @Override
    public void engineDeleteEntry(String alias) throws KeyStoreException {
        throw new UnsupportedOperationException(READ_ONLY_MSG);
    }

    @Override
    public void engineSetCertificateEntry(String alias, Certificate cert)
            throws KeyStoreException {

        throw new UnsupportedOperationException(READ_ONLY_MSG);
    }

    @Override
    public void engineSetKeyEntry(String alias, byte[] key,
            Certificate[] chain) throws KeyStoreException {

        throw new UnsupportedOperationException(READ_ONLY_MSG);
    }

    @Override
    public void engineSetKeyEntry(String alias, Key key, char[] password,
            Certificate[] chain) throws KeyStoreException {

        throw new UnsupportedOperationException(READ_ONLY_MSG);
    }

    @Override
    public void engineStore(OutputStream stream, char[] password)
            throws IOException, NoSuchAlgorithmException, CertificateException {

        throw new UnsupportedOperationException();
    }

    /**
     * Loads the private key reference through the engine.
     *
     * @param alias
     * @param password
     * @return
     * @throws UnrecoverableKeyException
     */
    private OpenSSLKey loadPrivateKey(String alias, char[] password)
            throws UnrecoverableKeyException {

        OpenSSLEngine engineRef = AvProvider.getPKCS11Engine();

        long keyRef = 0;

        try {
            // If the native call throws InvalidKeyException, keyRef stays 0 and the check below
            // turns that into UnrecoverableKeyException.
            keyRef = NativeCrypto.ENGINE_stb_load_private_key(
                    engineRef.getContext(), alias, password);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }

        if (keyRef == 0) {
            throw new UnrecoverableKeyException(UNABLE_TO_READ_PRIVATE_KEY_MSG);
        }

        // The native key reference is wrapped together with the engine and the suffixed alias it
        // was loaded under.
        return new OpenSSLKey(keyRef, engineRef, alias);
    }

    private Key loadSecretKey(String alias, char[] password)
            throws UnrecoverableKeyException {

        OpenSSLEngine engineRef = AvProvider.getPKCS11Engine();

        byte[] keybytes = null;

        try {
            // Any exception from the native load is rethrown as UnrecoverableKeyException that
            // names the alias and keeps the original as its cause.
            keybytes = NativeCrypto.ENGINE_stb_load_secret_key(
                    engineRef.getContext(), alias, password);
        } catch (Exception e) {
            UnrecoverableKeyException uke = new UnrecoverableKeyException("unable to load secret key, alias: " +alias);
            uke.initCause(e);
            throw uke;
        }

        if (keybytes == null) {
            return null;
        }

        // The whole returned byte array becomes the key material, labelled with the algorithm name
        // "DES".
        return new SecretKeySpec(keybytes, 0, keybytes.length, "DES");
    }

}
