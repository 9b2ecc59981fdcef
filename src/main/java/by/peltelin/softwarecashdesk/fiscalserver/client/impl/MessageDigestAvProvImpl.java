/*
 * Wraps a java.security.MessageDigest for the Belt algorithm from the AvAndroidProvider provider
 * and forwards each digest and update call to it. The name check ignores case, so belt or BELT
 * also work. Any other name throws NoSuchAlgorithmException, and NoSuchProviderException arises if
 * that provider is not registered.
 */
package by.peltelin.softwarecashdesk.fiscalserver.client.impl;

import by.peltelin.softwarecashdesk.fiscalserver.client.MessageDigest;

import java.security.DigestException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

public class MessageDigestAvProvImpl implements MessageDigest {
    private java.security.MessageDigest instance;
    MessageDigestAvProvImpl(String algorithm)  throws  NoSuchAlgorithmException, NoSuchProviderException
    {
        if( "Belt".equalsIgnoreCase(algorithm)) {
            instance = java.security.MessageDigest.getInstance("Belt", "AvAndroidProvider");
        }
        else {
            throw new NoSuchAlgorithmException("Only Belt message digest supported");
        }
    }

    @Override
    public byte[] digest() throws DigestException {
        return instance.digest();
    }

    @Override
    public byte[] digest(byte[] data) throws DigestException {
        return instance.digest(data);
    }

    @Override
    public void update(byte data) throws DigestException {
        instance.update(data);
    }

    @Override
    public void update(byte[] data) throws DigestException {
        instance.update(data);
    }

    @Override
    public void update(byte[] data, int offset, int len) throws DigestException {
        instance.update(data, offset, len);
    }

    @Override
    public void close() {
        // After close the instance is null, so any further digest or update call throws
        // NullPointerException.
        instance = null;
    }
}
