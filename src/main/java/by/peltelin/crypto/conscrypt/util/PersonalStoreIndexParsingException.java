/*
 * Checked IOException subtype for malformed index lines, so handlers for IOException also catch
 * it.
 */
package by.peltelin.crypto.conscrypt.util;

import java.io.IOException;

public class PersonalStoreIndexParsingException extends IOException {
	private static final long serialVersionUID = 1357098564777462819L;

	public PersonalStoreIndexParsingException() {
		super();
	}

	public PersonalStoreIndexParsingException(String message) {
		super(message);
	}

}
