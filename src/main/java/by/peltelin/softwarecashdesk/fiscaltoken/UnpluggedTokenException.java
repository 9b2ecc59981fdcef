/*
 * Checked exception with the fixed message "Token unplugged", wrapping whatever cause the caller
 * passes.
 */
package by.peltelin.softwarecashdesk.fiscaltoken;

public class UnpluggedTokenException extends Exception {

	public UnpluggedTokenException(Throwable cause) {
		super("Token unplugged", cause);
	}
}
