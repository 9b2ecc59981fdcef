package by.peltelin.crypto.conscrypt;

import java.net.Socket;

/**
 * Platform socket adapter over an {@link OpenSSLSocketImpl}.
 */
public class KitKatPlatformOpenSSLSocketImplAdapter extends Socket {
    private final OpenSSLSocketImpl delegate;

    public KitKatPlatformOpenSSLSocketImplAdapter(OpenSSLSocketImpl delegate) {
        this.delegate = delegate;
    }
}
