/*
 * Builds public and private key objects from encoded specs by handing X.509 or PKCS#8 encodings to
 * OpenSSLKey together with a fixed key type number. A null spec or any other spec class is refused
 * with InvalidKeySpecException. Key spec export and key translation are not offered and throw
 * UnsupportedOperationException.
 */
package by.peltelin.crypto.conscrypt;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * OpenSSL-backed {@code KeyFactorySpi} that
 * supports {@link PKCS8EncodedKeySpec} and {@link X509EncodedKeySpec}.
 */
public class OpenSSLBDSKeyFactory extends KeyFactorySpi {
	/**
	 * Key type identifier for BDS keys.
	 */
	static final int OBJ_BDS_PUBLIC_KEY = 985;

	@Override
	protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
		// Checked first so that a null spec gives InvalidKeySpecException rather than a
		// NullPointerException from getClass in the final message.
		if (null == keySpec) {
			throw new InvalidKeySpecException("keySpec == null");
		}
		if (keySpec instanceof X509EncodedKeySpec) {
			X509EncodedKeySpec x509 = (X509EncodedKeySpec) keySpec;
			// The encoding and the type number go to OpenSSLKey together; the decoding itself
			// happens there.
			return OpenSSLKey.getPublicKey(x509, OBJ_BDS_PUBLIC_KEY);
		}
		throw new InvalidKeySpecException("Must use X509EncodedKeySpec. Was " + keySpec.getClass().getName());
	}

	@Override
	protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
		if (null == keySpec) {
			throw new InvalidKeySpecException("keySpec == null");
		}
		if (keySpec instanceof PKCS8EncodedKeySpec) {
			PKCS8EncodedKeySpec pkcs8 = (PKCS8EncodedKeySpec) keySpec;
			// The private path passes the same type number as the public path.
			return OpenSSLKey.getPrivateKey(pkcs8, OBJ_BDS_PUBLIC_KEY);
		}
		throw new InvalidKeySpecException("Must use PKCS8EncodedKeySpec. Was " + keySpec.getClass().getName());
	}

	@Override
	protected <T extends KeySpec> T engineGetKeySpec(Key key, Class<T> keySpec) throws InvalidKeySpecException {
		// Callers of KeyFactory.getKeySpec get an unchecked exception here, not the declared
		// InvalidKeySpecException.
		throw new UnsupportedOperationException();
	}

	@Override
	protected Key engineTranslateKey(Key key) throws InvalidKeyException {
		// Translation of foreign keys is not offered, so callers of KeyFactory.translateKey get an
		// unchecked exception.
		throw new UnsupportedOperationException();
	}

}
