/*
 * Holds an array of directory path strings as CertPathParameters.
 */
package by.peltelin.crypto.conscrypt.cert.verify;

import java.security.cert.CertPathParameters;

public class DirectoryCertPathParameters implements CertPathParameters {
	
	private String[] directories;
	
	public DirectoryCertPathParameters(String[] directories) {
		this.directories = directories;
	}

	public String[] getDirectories() {
		return this.directories;
	}

	/**
	 * Copies the array shallowly; a null array makes this throw NullPointerException.
	 */
	public DirectoryCertPathParameters clone() {
		return new DirectoryCertPathParameters(this.directories.clone());
	}
}
