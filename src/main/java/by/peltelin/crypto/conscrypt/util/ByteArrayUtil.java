package by.peltelin.crypto.conscrypt.util;

/**
 * Util, that uses for converting array of bytes to {@link java.lang.String} and
 * for parsing {@link java.lang.String} to array of bytes.
 * 
 * 
 */
public class ByteArrayUtil {

	/**
	 * Constructs new {@link ByteArrayUtil}.
	 */
	protected ByteArrayUtil() {
	}

	/**
	 * Cloning is not supported.
	 * 
	 * @throws CloneNotSupportedException
	 *             always
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	/**
	 * Method for converting array of bytes to hex string.
	 * 
	 * @param bytes
	 *            array of bytes
	 * @return hex string
	 */
	public static String toHexString(byte[] bytes) {
		StringBuffer sb = new StringBuffer(bytes.length);
		for (byte b : bytes) {
			int bTmp = b;
			if (bTmp < 0) {
				// Maps signed bytes to 0..255, e.g. -1 becomes 255, "FF".
				bTmp += 256;
			}
			// Pads so every byte yields exactly two digits, e.g. 10 gives "0A".
			if (bTmp < 16) {
				sb.append('0');
			}
			sb.append(Integer.toString(bTmp, 16).toUpperCase());
		}
		return sb.toString();
	}

	/**
	 * Method for converting of hex string to array of bytes.
	 * 
	 * @param hexString
	 *            hex string
	 * @return array of bytes
	 * @throws {@link java.lang.NumberFormatException}
	 */
	public static byte[] valueOfHex(String hexString) throws NumberFormatException {
		// Each byte takes two digits, so odd lengths are rejected up front; non-hex characters
		// make parseInt throw the same exception.
		if (hexString.length() % 2 != 0) {
			throw new NumberFormatException("Odd number of hex digits: " + hexString.length());
		}
		final byte[] result = new byte[hexString.length() / 2];
		int i = 0;
		int j = 0;
		StringBuffer tmp = new StringBuffer("01");

		while (i < hexString.length()) {
			tmp.setCharAt(0, hexString.charAt(i++));
			tmp.setCharAt(1, hexString.charAt(i++));
			// Values 128..255 wrap to negative bytes, e.g. "FF" gives -1.
			result[j++] = (byte) Integer.parseInt(tmp.toString(), 16);
		}
		return result;
	}

}
