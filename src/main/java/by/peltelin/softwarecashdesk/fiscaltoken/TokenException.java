/*
 * Checked token failure that pairs a wrapped exception with an int error code.
 */
package by.peltelin.softwarecashdesk.fiscaltoken;

public class TokenException extends Exception {

	private final int errorCode;

	public TokenException(Exception cause, int errorCode) {
		// A null cause throws NullPointerException here, because getMessage is called on it.
		super(cause.getMessage(), cause);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
