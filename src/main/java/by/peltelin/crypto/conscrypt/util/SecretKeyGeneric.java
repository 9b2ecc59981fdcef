/*
 * SecretKey that wraps the given byte array as its encoding and reports "Generic" for algorithm
 * and format.
 */
package by.peltelin.crypto.conscrypt.util;

import javax.crypto.SecretKey;

public class SecretKeyGeneric implements SecretKey {
	private byte[] keyBytes;
	public SecretKeyGeneric(byte[] value) {
		keyBytes = value;
	}
	
	@Override
	public String getAlgorithm() {
		return "Generic";
	}

	@Override
	public String getFormat() {
		return "Generic";
	}

	@Override
	public byte[] getEncoded() {
		return keyBytes;
	}

}
