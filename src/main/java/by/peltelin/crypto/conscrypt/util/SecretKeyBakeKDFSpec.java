/*
 * Holds a shared secret, a salt and a one-byte type as input for the BAKE_KDF key factory, plus a
 * parameter spec and a token-persistence flag. The secret and salt are copied on the way in and
 * out, a null salt becomes an empty array, and getValue returns null when no secret is set.
 */
package by.peltelin.crypto.conscrypt.util;

public class SecretKeyBakeKDFSpec implements KeyValueSpec {
	private byte[] value;
	private byte[] salt;
	private int type;
	private KeyGenParameterSpec parameterSpec;
	private boolean tokenPersistent;
	
	public SecretKeyBakeKDFSpec(byte[] _commonSecret, byte[] _salt, int _type)	{
		this.setValue(_commonSecret);
		salt = _salt == null ? new byte[0] : _salt.clone();
		type = _type;
	}

	public byte[] getSalt() {
		return salt.clone();
	}



	public void setValue(byte[] value) {
		if (value == null) {
			this.value = null;
		} else {
			this.value = value.clone();
		}
	}
	
	/* (non-Javadoc)
	 * @see by.peltelin.crypto.conscrypt.util.KeyValueSpec#getValue()
	 */
	public byte[] getValue() {
		byte[] result = null;
		if (this.value != null) {
			result = this.value.clone();
		}
		return result;
	}
	
	public int getType() {
		return type;
	}
	
	public void setParameterSpec(KeyGenParameterSpec parameterSpec) {
		this.parameterSpec = parameterSpec;
	}

	public KeyGenParameterSpec getParameterSpec() {
		return this.parameterSpec;
	}
	
	public boolean isTokenPersistent() {
		return this.tokenPersistent;
	}
	
	public void setTokenPersistent(boolean tokenPersistent) {
		this.tokenPersistent = tokenPersistent;
	}

}
