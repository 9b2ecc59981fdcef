/*
 * Wraps digest parameter bytes; getData clones on each call, so changes to a returned array never
 * reach the stored one.
 */
package by.peltelin.crypto.conscrypt;

public class MessageDigestParameterSHA256AV implements MessageDigestParameterSpec {

	private final byte[] data;

	public MessageDigestParameterSHA256AV(byte[] data) {
		this.data = data;
	}

	public byte[] getData() {
		return data.clone();
	}

}
