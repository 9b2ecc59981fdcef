/*
 * Checked GeneralSecurityException subtype with the usual message and cause constructors, named
 * WrongPasswordExtension as it stands.
 */
package by.peltelin.crypto.conscrypt.util;

import java.security.GeneralSecurityException;

public class WrongPasswordExtension extends GeneralSecurityException {
	private static final long serialVersionUID = -7286347662922350348L;

	public WrongPasswordExtension() {
	}

	public WrongPasswordExtension(String message, Throwable cause) {
		super(message, cause);
	}

	public WrongPasswordExtension(String msg) {
		super(msg);
	}

	public WrongPasswordExtension(Throwable cause) {
		super(cause);
	}
}
