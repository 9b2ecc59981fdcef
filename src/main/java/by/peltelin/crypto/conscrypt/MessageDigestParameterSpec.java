package by.peltelin.crypto.conscrypt;

import java.security.spec.AlgorithmParameterSpec;

/*
 * Интерфейс для параметров алгоритмов хеширования.
 */
public interface MessageDigestParameterSpec extends AlgorithmParameterSpec {

}
