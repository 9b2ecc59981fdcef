/*
 * Unchecked provider exception for the store. The Throwable constructor copies the cause's message
 * and records the cause.
 */
package by.peltelin.crypto.conscrypt.atcertsotre.avstore;

import java.security.ProviderException;

public class AvCertStoreException extends ProviderException {

	private static final long serialVersionUID = 1034528946524860422L;

	public AvCertStoreException() {
		super();
	}

	public AvCertStoreException(String msg) {
		super(msg);
	}

	public AvCertStoreException(Throwable t) {
		super(t.getMessage());
		this.initCause(t);
	}
}
