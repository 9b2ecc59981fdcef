package by.peltelin.crypto.avcj.utils;

public class HexIntsCvt {
	/**
	 * Convert array of integers to HexString representation.
	 * 
	 * @param ints
	 * @return - Hex string representation of array ints or empty string
	 */
	public static String ints2Hex(int ints[]) {
		String res = "";
		for (int j = 0; j < ints.length; j++) {
			res += int2Hex(ints[j]);
		}
		return res;
	}

	/**
	 * Convert integer to HexString representation. An Integer is presented as
	 * {@link String} of 4 bytes.<br>
	 * For example Integer "i" is 255 (ff), after conversion it is "000000ff"
	 */
	public static String int2Hex(int i) {
		// Pads to 8 digits. Negative values already give 8 digits; for example, -1 is "ffffffff".
		return String.format("%1$8s", Integer.toHexString(i)).replace(' ', '0');
	}

	/**
	 * Convert String of hex data to array of integers.
	 */
	public static int[] hex2Ints(String s) {
		// Characters past the last full group of 8 are ignored, and a string shorter than 8 gives
		// an empty array.
		int len = s.length() / 8;// 8 - number of hex digits in integer (4
									// bytes)
		int res[] = new int[len];
		for (int i = 0; i < len; i++) {
			// The unsigned parse accepts values like "ffffffff" that exceed Integer.MAX_VALUE.
			res[i] = Integer.parseUnsignedInt(s.substring(i * 8, i * 8 + 8), 16);
		}
		return res;
	}
}
