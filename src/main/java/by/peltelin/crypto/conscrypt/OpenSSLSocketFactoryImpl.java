package by.peltelin.crypto.conscrypt;

import javax.net.ssl.SSLSocketFactory;

/**
 * Factory of {@link OpenSSLSocketImpl} sockets.
 */
public abstract class OpenSSLSocketFactoryImpl extends SSLSocketFactory {
}
