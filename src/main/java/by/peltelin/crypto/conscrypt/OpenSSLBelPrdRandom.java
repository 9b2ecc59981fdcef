/*
 * Produces SecureRandom output by asking a named MessageDigest for blocks: each request digests
 * one byte holding the wanted length, and that many bytes of the result are copied out. The nested
 * classes only pick the digest name. Seeds are checked for null and otherwise ignored.
 */
package by.peltelin.crypto.conscrypt;

import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandomSpi;

/**
 * OpenSSL BelPrd backed SecureRandom implementation.
 */
public class OpenSSLBelPrdRandom extends SecureRandomSpi implements Serializable {

	private static final long serialVersionUID = 8506210602917533860L;

	private final MessageDigest md;

	private OpenSSLBelPrdRandom(String mdName) throws NoSuchAlgorithmException {
		this.md = MessageDigest.getInstance(mdName);
	}

	/**
	 * Ignores the seed.
	 */
	@Override
	protected void engineSetSeed(byte[] seed) {
		if (seed == null) {
			throw new NullPointerException("seed == null");
		}
	}

	private byte[] genRandom(int length) {
		byte[] res = new byte[length];

		int curPos = 0;
		while (length > 0) {
			// Each request is capped at 255, the most a one-byte request can hold; e.g. 600 bytes
			// are fetched as 255, 255 and 90.
			int reqLen = Math.min(0xff, length);

			byte[] req = new byte[1];
			req[0] = (byte) reqLen;

			byte[] randomPart = null;
			// md is shared by every caller of this instance, and MessageDigest objects are not
			// thread-safe.
			synchronized (md) {
				randomPart = md.digest(req);
			}

			// reqLen bytes are copied, so the digest must return at least that many or arraycopy
			// throws.
			System.arraycopy(randomPart, 0, res, curPos, reqLen);

			length -= reqLen;
			curPos += reqLen;
		}

		return res;
	}

	@Override
	protected void engineNextBytes(byte[] bytes) {
		// An empty array gives a zero-length request, so the loop never runs and nothing is
		// copied.
		byte[] res = genRandom(bytes.length);
		System.arraycopy(res, 0, bytes, 0, bytes.length);
	}

	@Override
	protected byte[] engineGenerateSeed(int numBytes) {
		return genRandom(numBytes);
	}

	public static class DstuPrd extends OpenSSLBelPrdRandom {

		private static final long serialVersionUID = 6720578369960700257L;

		public DstuPrd() throws NoSuchAlgorithmException {
			super("DstuPrd");
		}

	}

	public static class BelPrd extends OpenSSLBelPrdRandom {

		private static final long serialVersionUID = 7891770551185632923L;

		public BelPrd() throws NoSuchAlgorithmException {
			super("BelPrd");
		}

	}

}
