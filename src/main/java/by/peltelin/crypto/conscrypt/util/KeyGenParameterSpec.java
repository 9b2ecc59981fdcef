package by.peltelin.crypto.conscrypt.util;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Marker interface for key generation parameter specs.
 * 
 */
public interface KeyGenParameterSpec extends AlgorithmParameterSpec {
}
