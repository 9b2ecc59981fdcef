/*
 * Generates Bign key pairs on a token through native code. initialize, given an
 * OpenSSLAvAlgorithmParameter, builds the provider, label, password and slot strings, and
 * generateKeyPair joins them into one attribute string for NativeCrypto.PKEY_Gen_Pair. Both keys
 * in the returned pair wrap the same OpenSSLKey.
 */
package by.peltelin.crypto.conscrypt;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 * Extends KeyPairGeneratorSpi.
 *
 * <p>
 * This class generates Bign key pairs through OpenSSL on a PKCS#11 token.
 */
public class OpenSSLBignKeyPairGenerator extends KeyPairGeneratorSpi {

	String libType;
	String algType;
	String label;
	boolean initialized;
	String pwd;
	String slotId;

	@Override
	public KeyPair generateKeyPair() {
		// E.g. library type "X", label "L" and slot 2 give "pkcs11_attrs:prov=X,
		// label=L,slot_id=2"; with no slot the suffix is empty.
		String paramsSpec = "pkcs11_attrs:prov=" + libType + ", label=" + label + slotId;

		long pkey = NativeCrypto.PKEY_Gen_Pair(paramsSpec, algType, pwd, "");

		OpenSSLKey key = new OpenSSLKey(pkey);
		OpenSSLBignPublicKey pubKey = new OpenSSLBignPublicKey(key);
		OpenSSLBignPrivateKey privKey = new OpenSSLBignPrivateKey(key);

		return new KeyPair(pubKey, privKey);
	}

	@Override
	public void initialize(int keysize, SecureRandom random) {
		this.initialized = false;
		return;
	}

	@Override
	public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
		if (!(params instanceof OpenSSLAvAlgorithmParameter)) {
			throw new InvalidAlgorithmParameterException("Only OpenSSLAvAlgorithmParametr supported");
		}

		OpenSSLAvAlgorithmParameter myParams = (OpenSSLAvAlgorithmParameter) params;
		this.libType = myParams.getLibraryType();
		this.algType = "stb-bign";
		this.label = myParams.getLabel();
		// A non-empty password gets the pkcs11_password: prefix.
		if ((myParams.getPassword() != null) && (myParams.getPassword().length() > 0)) {
			this.pwd = "pkcs11_password:" + myParams.getPassword();
		} else {
			// no password given: the token is opened without one
			this.pwd = "";
		}
		this.initialized = true;
		// Negative slot ids, including the default -1, add no slot attribute.
		if (myParams.getSlotId() >= 0) {
			this.slotId = ",slot_id=" + myParams.getSlotId();
		} else {
			this.slotId = "";
		}
	}
}
