package by.peltelin.crypto.avcj.utils;

public class HexLongsCvt {
	/**
	 * Convert array of long integers to HexString representation.
	 * 
	 * @param longs
	 * @return - Hex string representation of array longs or empty string
	 */
	public static String longs2Hex(long longs[]) {
		String res = "";
		for (int j = 0; j < longs.length; j++) {
			// Each long becomes exactly 16 digits, so hex2Longs can split the result back at fixed
			// offsets.
			res += String.format("%1$16s", Long.toHexString(longs[j])).replace(
					' ', '0');
		}
		return res;
	}

	/**
	 * Convert long to HexString representation.
	 * 
	 * @param l
	 * @return - conversion Result
	 */
	public static String long2Hex(long l) {
		return String.format("%1$16s", Long.toHexString(l)).replace(' ', '0');
	}

	/**
	 * Convert String of hex data to array of long integers.
	 */
	public static long[] hex2Longs(String s) {
		// Characters past the last full group of 16 are ignored, and a shorter string gives an
		// empty array.
		int len = s.length() / 16;// 16 - number of hex digits in long number
		long res[] = new long[len];
		for (int i = 0; i < len; i++) {
			// The unsigned parse accepts values like "ffffffffffffffff" that exceed
			// Long.MAX_VALUE.
			res[i] = Long.parseUnsignedLong(s.substring(i * 16, i * 16 + 16), 16);
		}
		return res;
	}

}
