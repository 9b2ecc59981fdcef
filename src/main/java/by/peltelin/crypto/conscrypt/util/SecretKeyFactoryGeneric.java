/*
 * Turns a SecretKeyGenericSpec into a SecretKeyGeneric that wraps a copy of the spec's key bytes.
 * Any other spec type gets an InvalidKeySpecException. Key spec export and key translation throw
 * UnsupportedOperationException.
 */
package by.peltelin.crypto.conscrypt.util;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;

public class SecretKeyFactoryGeneric extends SecretKeyFactorySpi {

	@Override
	protected SecretKey engineGenerateSecret(KeySpec keyspec)
			throws InvalidKeySpecException {
		SecretKey result = null;
		if (keyspec instanceof SecretKeyGenericSpec) {
			SecretKeyGenericSpec skSpec = (SecretKeyGenericSpec) keyspec;
			result = new SecretKeyGeneric(skSpec.getValue());	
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
