package by.peltelin.crypto.conscrypt.util;

import java.security.GeneralSecurityException;

/**
 * Exception to be thrown in cases of incorrect ASN.1 encoding.
 * 
 */
public class ASN1FormatException extends GeneralSecurityException {

	/**
	 * Fixed serial version keeps serialized instances compatible. As a GeneralSecurityException,
	 * it is caught by handlers of that type.
	 */
	private static final long serialVersionUID = -7286347662922350348L;

	/**
	 * Creates a new {@link ASN1FormatException}.
	 */
	public ASN1FormatException() {
		super();
	}

	/**
	 * Creates a new {@link ASN1FormatException}.
	 * 
	 * @param message
	 *            the detail message
	 * @param cause
	 *            the cause of the exception
	 */
	public ASN1FormatException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Creates a new {@link ASN1FormatException}.
	 * 
	 * @param msg
	 *            the detail message
	 */
	public ASN1FormatException(String msg) {
		super(msg);
	}

	/**
	 * Creates a new {@link ASN1FormatException}.
	 * 
	 * @param cause
	 *            the cause of the exception
	 */
	public ASN1FormatException(Throwable cause) {
		super(cause);
	}

}
