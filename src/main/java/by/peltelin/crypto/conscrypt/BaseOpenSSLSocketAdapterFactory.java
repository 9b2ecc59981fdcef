package by.peltelin.crypto.conscrypt;

import java.io.IOException;
import java.net.Socket;

/**
 * Factory wrapping the sockets of an {@link OpenSSLSocketFactoryImpl} in platform adapters.
 */
public abstract class BaseOpenSSLSocketAdapterFactory {
    protected final OpenSSLSocketFactoryImpl delegate;

    public BaseOpenSSLSocketAdapterFactory(OpenSSLSocketFactoryImpl delegate) {
        this.delegate = delegate;
    }

    protected abstract Socket wrap(OpenSSLSocketImpl socket) throws IOException;
}
