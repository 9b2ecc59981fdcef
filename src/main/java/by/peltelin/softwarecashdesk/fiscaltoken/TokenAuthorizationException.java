/*
 * Checked exception declared by pinCodeAuth and pukCodeAuth of FiscalSoftwareToken. It carries a
 * message and, optionally, a cause.
 */
package by.peltelin.softwarecashdesk.fiscaltoken;

public class TokenAuthorizationException extends Exception {

	public TokenAuthorizationException(String message) {
		super(message);
	}

	public TokenAuthorizationException(String message, Throwable cause) {
		super(message, cause);
	}
}
