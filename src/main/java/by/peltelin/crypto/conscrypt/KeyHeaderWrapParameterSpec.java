/*
 * Carries a key header byte array as an AlgorithmParameterSpec; the array is stored and returned
 * as given, with no copy on either side.
 */
package by.peltelin.crypto.conscrypt;

import java.security.spec.AlgorithmParameterSpec;

public class KeyHeaderWrapParameterSpec implements AlgorithmParameterSpec {

	private final byte[] keyHeader;

	public KeyHeaderWrapParameterSpec(byte[] keyHeader) {
		this.keyHeader = keyHeader;
	}

	public byte[] getKeyHeader() {
		return keyHeader;
	}

}
