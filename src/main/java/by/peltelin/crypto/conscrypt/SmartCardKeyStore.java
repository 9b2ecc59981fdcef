/*
 * Token key store built on AbstractTokenKeyStore. Every overridden operation, and
 * engineGetCertificate as well, throws the exception that NativeCrypto.noLibrary() builds. Callers
 * therefore get an exception in place of keys, certificates, serials or aliases.
 */
package by.peltelin.crypto.conscrypt;

import by.peltelin.crypto.conscrypt.util.PersonalStoreIndex;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Enumeration;

/**
 * PKCS#11 token key store; the tokens are reached through the native library only.
 */
public class SmartCardKeyStore extends AbstractTokenKeyStore {

    /**
     * Adds nothing to the AbstractTokenKeyStore constructor, and this constructor makes no
     * NativeCrypto call of its own.
     */
    public SmartCardKeyStore() throws IOException {
        super();
    }

    @Override
    public void load() {
        throw NativeCrypto.noLibrary();
    }

    @Override
    public KeyEntry createEntryFromIndex(PersonalStoreIndex.StoreEntry ce, CertificateFactory cf) {
        throw NativeCrypto.noLibrary();
    }

    @Override
    public PrivateKey getKey(KeyEntry ke, char[] parameter) {
        throw NativeCrypto.noLibrary();
    }

    @Override
    public PublicKey getPublicKey(KeyEntry ke, char[] parameter) {
        throw NativeCrypto.noLibrary();
    }

    @Override
    public Collection<String> listDeviceSerials() {
        throw NativeCrypto.noLibrary();
    }

    @Override
    public Enumeration<String> enumerateAliases(String tokenSerial) {
        throw NativeCrypto.noLibrary();
    }

    @Override
    public X509Certificate getCertificate(KeyEntry ke, CertificateFactory cf) {
        throw NativeCrypto.noLibrary();
    }

    @Override
    public void setCertificate(KeyEntry ke, X509Certificate certificate) {
        throw NativeCrypto.noLibrary();
    }

    public Certificate engineGetCertificate(String label) {
        throw NativeCrypto.noLibrary();
    }
}
