/*
 * Derives a secret key by digesting the spec's secret, then its salt, then one byte holding the
 * type, with the "BAKE_KDF" MessageDigest from the installed providers, and wraps the digest in a
 * SecretKeyGeneric. Only SecretKeyBakeKDFSpec is accepted. Key spec export and key translation
 * throw UnsupportedOperationException.
 */
package by.peltelin.crypto.conscrypt.util;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;

public class SecretKeyFactoryBakeKDF extends SecretKeyFactorySpi {

	@Override
	protected SecretKey engineGenerateSecret(KeySpec keyspec)
			throws InvalidKeySpecException {
		SecretKey result = null;
		if (keyspec instanceof SecretKeyBakeKDFSpec) {
			SecretKeyBakeKDFSpec skSpec = (SecretKeyBakeKDFSpec) keyspec;
			try {
				byte[] ind = new byte[1];
				// The cast keeps only the low 8 bits of the type, so 257 and 1 give the same input
				// byte.
				ind[0] = (byte) skSpec.getType(); 
                
				MessageDigest md = MessageDigest.getInstance("BAKE_KDF");
				md.update(skSpec.getValue());
				md.update(skSpec.getSalt()); //salt
				md.update(ind);
                
				result = new SecretKeyGeneric(md.digest());	
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}	
		} else {
			throw new InvalidKeySpecException("Support only SecretKeyGenericSpec");
		}
		
		return result;
	}

	@Override
	protected KeySpec engineGetKeySpec(SecretKey secretkey, Class keySpecClass)
			throws InvalidKeySpecException {
		throw new UnsupportedOperationException();
	}

	@Override
	protected SecretKey engineTranslateKey(SecretKey secretkey)
			throws InvalidKeyException {
		throw new UnsupportedOperationException();
	}

}
