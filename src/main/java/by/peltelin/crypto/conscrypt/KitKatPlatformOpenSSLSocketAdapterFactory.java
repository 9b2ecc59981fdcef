package by.peltelin.crypto.conscrypt;

import java.io.IOException;
import java.net.Socket;

/**
 * Socket adapter factory that wraps OpenSSL sockets in KitKat platform
 * adapters.
 */
public class KitKatPlatformOpenSSLSocketAdapterFactory extends BaseOpenSSLSocketAdapterFactory {

	public KitKatPlatformOpenSSLSocketAdapterFactory(OpenSSLSocketFactoryImpl delegate) {
		super(delegate);
	}

	/**
	 * Every socket produced through the delegate factory is returned wrapped in the KitKat
	 * platform adapter.
	 */
	@Override
	protected Socket wrap(OpenSSLSocketImpl socket) throws IOException {
		return new KitKatPlatformOpenSSLSocketImplAdapter(socket);
	}

}
