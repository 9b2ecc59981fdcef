/*
 * Wraps digest parameter bytes; getData returns a fresh clone on each call, so its callers cannot
 * alter the stored array.
 */
package by.peltelin.crypto.conscrypt;

public class MessageDigestParameter34311 implements MessageDigestParameterSpec {

	private final byte[] data;

	public MessageDigestParameter34311(byte[] data) {
		this.data = data;
	}

	public byte[] getData() {
		return data.clone();
	}

}
