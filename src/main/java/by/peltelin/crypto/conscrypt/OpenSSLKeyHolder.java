/*
 * Implemented by keys that expose the OpenSSLKey holding their native handle.
 */
package by.peltelin.crypto.conscrypt;

public interface OpenSSLKeyHolder {
    OpenSSLKey getOpenSSLKey();
}
