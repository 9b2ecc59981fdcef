package by.peltelin.crypto.conscrypt.util;

import java.security.spec.KeySpec;

/**
 * Key spec with information about value.
 * 
 */
public interface KeyValueSpec extends KeySpec {

	/**
	 * Returns key value at this KeySpec.
	 * 
	 * @return a key value
	 */
	byte[] getValue();
}
