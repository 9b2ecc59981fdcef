package by.peltelin.crypto.conscrypt;

import javax.net.ssl.SSLSocket;

/**
 * TLS socket over the native library.
 */
public abstract class OpenSSLSocketImpl extends SSLSocket {
}
