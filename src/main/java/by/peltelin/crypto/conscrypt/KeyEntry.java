package by.peltelin.crypto.conscrypt;

import java.security.cert.X509Certificate;

/**
 * Pairs a certificate chain with an alias, the provider type and an optional device serial.
 */
class KeyEntry {

	/**
	 * X.509 certificate chain.
	 */
	private X509Certificate[] chain;

	/**
	 * X.509 certificate alias by which this entry is known.
	 */
	private String alias;

	/**
	 * Type of PKCS#11 provider.
	 */
	private AbstractTokenKeyStore.ProvType provType;

	private String deviceSerial;

	/**
	 * Create a new key entry.
	 * 
	 * @param chain
	 *            desired certificate chain
	 * @param alias
	 *            desired X.509 certificate alias
	 * @throws IllegalArgumentException
	 *             if both chain and alias are null
	 * @see X509Certificate
	 * @see #getChain
	 * @see #getAlias
	 */
	public KeyEntry(X509Certificate[] chain, String alias, AbstractTokenKeyStore.ProvType provType) {
		this.chain = chain;
		if (alias == null) {
			if (chain == null) {
				throw new IllegalArgumentException("chain and alias should not be both null");
			}
			// Array hashCode is identity-based, so two equal chains held in distinct arrays get
			// different generated aliases.
			this.alias = String.valueOf(chain.hashCode());
		} else {
			this.alias = alias;
		}
		this.provType = provType;
	}

	/**
	 * Create a new key entry.
	 * 
	 * @param cert
	 *            - the certificate to use for creating the chain for this key entry
	 * @param alias
	 *            - the desired X.509 certificate alias
	 * @throws IllegalArgumentException
	 *             if both certificate and alias are null
	 * @see X509Certificate
	 * @see #getChain
	 * @see #getAlias
	 */
	public KeyEntry(X509Certificate cert, String alias, AbstractTokenKeyStore.ProvType provType) {
		// A null certificate gives a null chain, so the alias must then be non-null or the main
		// constructor throws.
		this(cert == null ? null : new X509Certificate[] { cert }, alias, provType);
	}
	
	public KeyEntry(X509Certificate cert, String alias, AbstractTokenKeyStore.ProvType provType, String deviceSerial) {
		this(cert == null ? null : new X509Certificate[] { cert }, alias, provType);
		// Only this constructor sets the device serial; the others leave it null.
		this.deviceSerial = deviceSerial;
	}

	/**
	 * Return X.509 certificates chain for this entry.
	 * 
	 * @return X.509 certificates chain, or null if no chain
	 * @see #setChain
	 */
	public final X509Certificate[] getChain() {
		return chain;
	}

	/**
	 * Set X.509 certificates chain for this entry.
	 * 
	 * @param chain
	 *            - new X.509 certificates chain
	 * @see #getChain
	 */
	public final void setChain(X509Certificate[] chain) {
		this.chain = chain;
	}

	/**
	 * Return the alias of this chain.
	 * 
	 * @return the chain alias
	 */
	public final String getAlias() {
		return alias;
	}

	/**
	 * Return the provider type of this chain.
	 * 
	 * @return the provider type
	 */
	public final AbstractTokenKeyStore.ProvType getProvType() {
		return provType;
	}
	
	public final String getDeviceSerial() {
		return deviceSerial;
	}

}
