/*
 * Presents an OpenSSLSocketImpl as a plain Socket by forwarding connect, stream access, connection
 * state and close to it. Only these overridden methods reach the wrapped socket; any other Socket
 * method runs on this object's own base Socket state.
 */
package by.peltelin.crypto.conscrypt;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * Platform socket adapter over an {@link OpenSSLSocketImpl}: connecting, reading, writing and closing go to the
 * wrapped TLS socket.
 */
public class KitKatPlatformOpenSSLSocketImplAdapter extends Socket {
    private final OpenSSLSocketImpl delegate;

    public KitKatPlatformOpenSSLSocketImplAdapter(OpenSSLSocketImpl delegate) {
        this.delegate = delegate;
    }

    @Override
    public void connect(SocketAddress endpoint, int timeout) throws IOException {
        delegate.connect(endpoint, timeout);
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return delegate.getInputStream();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return delegate.getOutputStream();
    }

    /**
     * isConnected and isClosed report the wrapped socket's state, so they agree with the forwarded
     * connect and close rather than with the base Socket fields.
     */
    @Override
    public boolean isConnected() {
        return delegate.isConnected();
    }

    @Override
    public synchronized void close() throws IOException {
        delegate.close();
    }

    @Override
    public boolean isClosed() {
        return delegate.isClosed();
    }
}
