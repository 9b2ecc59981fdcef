/*
 * Holds an IV and a data array by reference. The getters hand out clones, or null when the
 * constructor got null.
 */
package by.peltelin.crypto.conscrypt;

import java.security.spec.AlgorithmParameterSpec;

public class AlgorithmParameterSpecAV implements AlgorithmParameterSpec {
		private final byte[] sBox;
		private final byte[] iv;

		public AlgorithmParameterSpecAV(byte[] iv, byte[] data) {
			this.sBox = data;
			this.iv = iv;
		}

		public byte[] getData() {
			if (sBox == null) {
				return null;
			}
			return sBox.clone();
		}

		public byte[] getIV() {
			if (iv == null) {
				return null;
			}
			return iv.clone();
		}		
}
