/*
 * Holds fixed curve constants as 32-byte arrays built once at class load. Two of them are expanded
 * by ffTail from a short leading part.
 */
package by.peltelin.fiscaltoken.crypto;

import java.util.Arrays;

/**
 * Параметры bign-curve256v1 (СТБ 34.101.45, уровень стойкости 128), little-endian.
 */
public class AuthCtxParams {

	/**
	 * ffTail gives 32 bytes: 0x43 at index 0 and 0xFF at indexes 1 to 31. In little-endian order,
	 * the 0xFF bytes are the most significant ones.
	 */
	public static final byte[] curve_p_lebytes = ffTail(new byte[] { 0x43 }, 32);

	public static final byte[] curve_a_lebytes = ffTail(new byte[] { 0x40 }, 32);

	public static final byte[] curve_b_lebytes = {
			(byte) 0xF1, (byte) 0x03, (byte) 0x9C, (byte) 0xD6, (byte) 0x6B, (byte) 0x7D, (byte) 0x2E, (byte) 0xB2,
			(byte) 0x53, (byte) 0x92, (byte) 0x8B, (byte) 0x97, (byte) 0x69, (byte) 0x50, (byte) 0xF5, (byte) 0x4C,
			(byte) 0xBE, (byte) 0xFB, (byte) 0xD8, (byte) 0xE4, (byte) 0xAB, (byte) 0x3A, (byte) 0xC1, (byte) 0xD2,
			(byte) 0xED, (byte) 0xA8, (byte) 0xF3, (byte) 0x15, (byte) 0x15, (byte) 0x6C, (byte) 0xCE, (byte) 0x77 };

	/**
	 * The 16 listed bytes fill indexes 0 to 15, and ffTail fills indexes 16 to 31 with 0xFF.
	 */
	public static final byte[] curve_q_lebytes = ffTail(new byte[] {
			(byte) 0x07, (byte) 0x66, (byte) 0x3D, (byte) 0x26, (byte) 0x99, (byte) 0xBF, (byte) 0x5A, (byte) 0x7E,
			(byte) 0xFC, (byte) 0x4D, (byte) 0xFB, (byte) 0x0D, (byte) 0xD6, (byte) 0x8E, (byte) 0x5C, (byte) 0xD9 }, 32);

	// head, дополненный байтами 0xFF до длины len
	private static byte[] ffTail(byte[] head, int len) {
		// copyOf zero-pads up to len, and fill then overwrites from head.length onward. A head
		// longer than len makes fill throw IllegalArgumentException.
		byte[] res = Arrays.copyOf(head, len);
		Arrays.fill(res, head.length, len, (byte) 0xFF);
		return res;
	}
}
