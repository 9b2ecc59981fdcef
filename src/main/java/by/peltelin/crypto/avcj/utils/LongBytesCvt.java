/*
 * Reads and writes a 64-bit value as eight little-endian bytes, low 32-bit word first, by passing
 * each half to IntsBytesCvt.
 */
package by.peltelin.crypto.avcj.utils;

public class LongBytesCvt {
	public final static long bytesToLong(byte[] in, int inOff) {
		long res;
		int tmp = IntsBytesCvt.bytesToInt(in, inOff );
		// The mask stops sign extension of the low int from filling the high word.
		res = tmp & 0xffffffffL;
		tmp = IntsBytesCvt.bytesToInt(in, inOff + 4);
		res |= ((long) tmp) << 32 & 0xffffffff00000000L;
		return res;
	}
	public final static void copyLongToBytes(long src, byte[] dst, int dstOff) {
		IntsBytesCvt.copyIntToBytes((int)src, dst, dstOff);
		IntsBytesCvt.copyIntToBytes((int)(src >>> 32), dst, dstOff+4);
	}

}
