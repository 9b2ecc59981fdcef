/*
 * Registers itself with native code at construction and keeps the returned BIO handle, which
 * getBioContext exposes and release frees; gets reads one line at a time.
 */
package by.peltelin.crypto.conscrypt;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/*
 * An InputStream wrapper for integration with native OpenSSL code.
 */
public class OpenSSLBIOInputStream extends FilterInputStream {
	private long ctx;

	public OpenSSLBIOInputStream(InputStream is, boolean isFinite) {
		super(is);
		this.ctx = NativeCrypto.create_BIO_InputStream(this, isFinite);
	}

	public long getBioContext() {
		return ctx;
	}

	public void release() {
		NativeCrypto.BIO_free_all(ctx);
	}

	/**
	 * Fills buffer with one line minus its newline: leading newlines are skipped, and reading
	 * stops at a newline, end of stream or a full buffer; e.g. "\n\nab\ncd" fills "ab" and returns
	 * 2; a null or empty buffer returns 0.
	 */
	public int gets(byte[] buffer) throws IOException {
		if ((buffer != null) && (buffer.length != 0)) {
			int offset = 0;
			int inputByte = 0;
			while (offset < buffer.length) {
				inputByte = read();
				if (inputByte == -1) {
					break;
				}
				if (inputByte != '\n') {
					buffer[offset++] = (byte) inputByte;
				} else {
					if (offset == 0) {
						continue;
					}
					break;
				}
			}
			return offset;
		} else {
			return 0;
		}
	}
}
