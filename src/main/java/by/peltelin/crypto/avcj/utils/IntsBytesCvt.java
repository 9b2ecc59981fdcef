package by.peltelin.crypto.avcj.utils;

/**
 * All conversions are little-endian: bytes 01 02 03 04 become 0x04030201.
 */
public class IntsBytesCvt {

	/**
	 * Copy bytes from src to dest. src length must be equal or greater than
	 * dst.length * 4.
	 * 
	 * @param src
	 * @param dst
	 */
	public static final void copyBytesToInts(byte src[], int dst[]) {
		for (int i = 0; i < dst.length; i++) {
			// The top byte needs no mask, because shifting by 24 pushes its sign extension out of
			// the int.
			dst[i] = (src[i * 4] & 0xff) | (src[i * 4 + 1] & 0xff) << 8
					| (src[i * 4 + 2] & 0xff) << 16 | src[i * 4 + 3] << 24;
		}
	}

	/**
	 * Copy bytes from src to dest.
	 * 
	 * @param src
	 *            source bytes.
	 * @param dst
	 *            destination int buffer.
	 * @param srcOfs
	 *            position of first source byte to copy.
	 * @param len
	 *            number of ints to copy.
	 */
	public static final void copyBytesToInts(byte src[], int[] dst, int srcOfs,
			int len) {
		for (int i = 0; i < len; i++) {
			dst[i] = (src[srcOfs + i * 4] & 0xff)
					| (src[srcOfs + i * 4 + 1] & 0xff) << 8
					| (src[srcOfs + i * 4 + 2] & 0xff) << 16 | src[srcOfs + i
							* 4 + 3] << 24;
		}
	}

	/**
	 * Copy ints to dest. dst length must be equal or greater than
	 * src.length * 4.
	 * 
	 * @param src
	 * @param dst
	 */
	public static final void copyIntsToBytes(int src[], byte dst[]) {
		// Writes exactly src.length * 4 bytes.
		for (int i = 0; i < src.length; i++) {
			int n = src[i];
			dst[i * 4] = (byte) n;
			dst[i * 4 + 1] = (byte) (n >> 8);
			dst[i * 4 + 2] = (byte) (n >> 16);
			dst[i * 4 + 3] = (byte) (n >> 24);
		}
	}

	/**
	 * Copy bytes from src to dst.
	 * 
	 * @param src
	 *            32-bit aligned source.
	 * @param dst
	 * @param len
	 *            number of bytes to copy.
	 */
	public static final void copyIntsToBytes(int src[], byte dst[], int len) {
		copyIntsToBytes(src, dst, 0, len);
	}

	/**
	 * Copy bytes from src to dst.
	 * 
	 * @param src
	 *            32-bit aligned source.
	 * @param dst
	 * @param destPos
	 *            position of first destination byte.
	 * @param len
	 *            number of bytes to copy.
	 */
	public static final void copyIntsToBytes(int src[], byte dst[],
			int destPos, int len) {
		int i = 0;
		// Whole ints come first. With len 6, src[0] is copied in full and then two bytes of
		// src[1].
		for (i = 0; i < len / 4; i++) {
			int n = src[i];
			dst[destPos + i * 4] = (byte) n;
			dst[destPos + i * 4 + 1] = (byte) (n >> 8);
			dst[destPos + i * 4 + 2] = (byte) (n >> 16);
			dst[destPos + i * 4 + 3] = (byte) (n >> 24);
		}
		// src must hold (len + 3) / 4 ints. The tail reads src[i] only when len is not a multiple
		// of 4.
		if (i * 4 == len)
			return;
		// Now i point to last int
		int nn = src[i];
		// The tail is at most 3 bytes, so the top byte of src[i] is never written.
		if (i * 4 < len)
			dst[destPos + i * 4] = (byte) nn;
		if (i * 4 + 1 < len)
			dst[destPos + i * 4 + 1] = (byte) (nn >> 8);
		if (i * 4 + 2 < len)
			dst[destPos + i * 4 + 2] = (byte) (nn >> 16);
	}

	public final static int bytesToInt(byte[] in, int inOff) {

		// Each byte is masked after shifting to drop the sign extension from byte promotion.
		return ((in[inOff + 3] << 24) & 0xff000000)
				| ((in[inOff + 2] << 16) & 0x00ff0000)
				| ((in[inOff + 1] << 8) & 0x0000ff00)
				| (in[inOff] & 0x000000ff);
	}

	public final static void copyIntToBytes(int src, byte[] dst, int dstOff) {
		// The byte cast keeps only the low 8 bits, so the kind of shift does not change the
		// result.
		dst[dstOff + 3] = (byte) (src >>> 24);
		dst[dstOff + 2] = (byte) (src >>> 16);
		dst[dstOff + 1] = (byte) (src >>> 8);
		dst[dstOff] = (byte) (src);
	}

}
