/*
 * Holds the store file path and whether that path came from the default location. The public
 * constructors turn a null or empty path into a file under APPDATA, or else under HOME. The
 * package-private constructor sets both fields directly, so clone copies them without resolving
 * the path again.
 */
package by.peltelin.crypto.conscrypt.atcertsotre.avstore;

import java.io.File;
import java.security.cert.CertStoreParameters;

public class AvCertStoreParameters implements CertStoreParameters {
	private String storePath;
	private boolean defaultAppData;

	AvCertStoreParameters(String storePath, boolean defaultAppData) {
		this.storePath = storePath;
		this.defaultAppData = defaultAppData;
	}

	public AvCertStoreParameters() {
		this(null);
	}

	public AvCertStoreParameters(String storePath) {
		String path = storePath;

		// Example on POSIX with no APPDATA and HOME=/home/u: the path becomes
		// /home/u/Peltelin/PeltelinStore.xml. If neither variable is set, the path stays as passed
		// while defaultAppData is still true.
		if (storePath == null || storePath.length() == 0) { // Use default location of the Peltelin store file
			defaultAppData = true;
			String appdata = System.getenv("APPDATA");
			if (appdata != null && appdata.length() > 0) {
				// Windows
				path = appdata + File.separatorChar + "Peltelin" + File.separatorChar + "PeltelinStore.xml";
			} else {
				// Posix environments
				String home = System.getenv("HOME");
				if (home != null && home.length() > 0) {
					path = home + File.separatorChar + "Peltelin" + File.separatorChar + "PeltelinStore.xml";
				}
			}
		}

		this.storePath = path;
	}

	public Object clone() {
		return new AvCertStoreParameters(storePath, defaultAppData);
	}

	public String getStorePath() {
		return storePath;
	}

	/**
	 * Package-private; AvCertAttrCertStore reads it to treat a missing default file as an empty
	 * store.
	 */
	boolean isDefaultAppData() {
		return defaultAppData;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("AvCertStoreParameters [storePath=");
		builder.append(storePath);
		builder.append(", defaultAppData=");
		builder.append(defaultAppData);
		builder.append("]");
		return builder.toString();
	}
}
