/*
 * Exposes the native context handle that finalizers capture and later free.
 */
package by.peltelin.crypto.conscrypt.ref;

public interface OpenSSLContext {
    abstract public long getContext();
}
