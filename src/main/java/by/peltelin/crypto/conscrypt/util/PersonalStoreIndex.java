/*
 * Keeps a per-user index of personal store entries as UTF-8 text, one encoded entry per line, in
 * the file .avpki/MY/indexfile under the user's home directory. load appends the file's non-empty
 * lines to an in-memory list and save rewrites the file from that list, so callers load, change
 * the list from getEntries, then save. Each line encodes a StoreEntry as comma-separated key=value
 * pairs with backslash escapes. StoreEntry.parse decodes one line, and toEncodedString produces a
 * line that parse reads back. Certificate files named by an entry sit in .avpki/MY/certs.
 */
package by.peltelin.crypto.conscrypt.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.security.InvalidAlgorithmParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class PersonalStoreIndex {
	private static final String INDEX_ENCODING = "UTF-8";
	/**
	 * Raw encoded lines in file order; getEntries hands out this same list, so caller edits are
	 * what the next save writes.
	 */
	private List<String> entries;

	public PersonalStoreIndex() {
		entries = new ArrayList<String>();
	}
	
	/**
	 * Names a certificate by the SHA-1 digest of its encoded form, rendered as hex text, so the
	 * same certificate always yields the same name.
	 */
	public static String generateCertName(final X509Certificate cert)
			throws NoSuchAlgorithmException, InvalidAlgorithmParameterException,
			CertificateEncodingException 
	{
		final MessageDigest md = MessageDigest.getInstance("SHA-1");
		md.update(cert.getEncoded());
		byte[] digest = md.digest();
		return ByteArrayUtil.toHexString(digest);
	}
	
	/**
	 * Load index from the given file. File may or may not exist.
	 * 
	 * @param indexFile
	 * @throws IOException
	 */
	public synchronized void load(File indexFile) throws IOException {
		// A missing file is not an error and leaves the list as it is, so a first run starts from
		// an empty index.
		if (!indexFile.exists()) return;
		int lines = 0;
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(indexFile), INDEX_ENCODING));
		try {
			String line = null;
			// Lines are appended to the current list rather than replacing it, so loading twice
			// into one instance lists each entry twice.
			while((line = br.readLine()) != null) {
				lines++;
				// Blank lines are dropped here; StoreEntry.parse would reject them because they
				// have an empty key.
				if (line.length() > 0)
					entries.add(line);
			}
		} finally {
			br.close();
		}
	}
	
	
	
	public static File getIndexFile() {
		File myDir = getAvPKIDir("MY");
		return new File(myDir, "indexfile");
	}

	/**
	 * Save index file
	 * 
	 * @param indexFile
	 * @throws IOException If directory could not be created or 
	 * 						if index file is a directory or
	 * 						could not be created.
	 */
	public synchronized void save(File indexFile) throws IOException {
		// Resolving to an absolute path first gives a parent directory even for a bare relative
		// name such as "indexfile".
		File myDir = indexFile.getAbsoluteFile().getParentFile();
		if (!myDir.exists() && !myDir.mkdirs())
			throw new IOException("Could not create personal store directory: " + myDir.getAbsolutePath());
		
		if (!indexFile.exists() && !indexFile.createNewFile())
			throw new IOException("Could not create personal store index file: " + indexFile.getAbsolutePath());
		// A directory at the index path is rejected before anything is opened for writing.
		if (!indexFile.isFile())
			throw new IOException("Personal store index file could not be a directory");
			
		
		// The stream opens without append, so the file is truncated and ends up holding exactly
		// the current list, each entry followed by "\n".
		OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(indexFile), INDEX_ENCODING);
 		try {
 			for(String entry : entries) {
 				osw.write(entry);
 				osw.write("\n");
 			}
		} finally {
			osw.close();
		}
	}

	public List<String> getEntries() {
		return entries;
	}
	
	/**
	 * One decoded index line: an ordered key/value map plus the certificate file path derived from
	 * its cert_name value.
	 */
	public static class StoreEntry {
		private static final char ESCAPE_SYMBOL = '\\';
		private static final char EQ_DELIMITER = '=';
		private static final char COMMA_DELIMITER = ',';
		private HashMap<String, String> entries;
		private File certFile;

		public StoreEntry() {
			// Insertion order is kept, and toEncodedString writes keys in that order.
			entries = new LinkedHashMap<String, String>();
		}
		
		
		/**
		 * Characters collect in token; '=' moves token into key, ',' stores the pair and starts a
		 * new one, and a backslash takes the next character literally. Example:
		 * "prov=1,label=a\,b" stores prov to "1" at the comma, then label to "a,b" after the loop.
		 * The entry must then pass validate.
		 */
		public static StoreEntry parse(String line, int lineNumber) throws PersonalStoreIndexParsingException {
			StoreEntry entry = new StoreEntry();
			
			// characters consumed at each step of parsing
			int i = 0;
			
			// parsing entry key
			String key = "";
			String token = "";
			while(i < line.length()) {
				char c = line.charAt(i++);
				switch (c) {
				case COMMA_DELIMITER :
					putEntry(entry, key, token, lineNumber, i);
					key = token = "";
					// continue to next entry
					break;
				case EQ_DELIMITER : 
					// A second '=' in one pair, as in "a=b=c", fails instead of being folded into
					// the value.
					if (key.length() != 0) 
						throw new PersonalStoreIndexParsingException("Unexpected entry key delimiter at line " + lineNumber +", position " + i) ;
					else {
						key = token;
						token = "";
					}
					break;
				// Only the three delimiter characters may follow a backslash; "\x" and a line
				// ending in a lone backslash both fail.
				case ESCAPE_SYMBOL : {
					// no character left after the escape symbol
					if (line.length() == i) 
						throw new PersonalStoreIndexParsingException("Unexpected end of index line " + lineNumber);
					char cc = line.charAt(i++);
					if (cc != ESCAPE_SYMBOL && cc != EQ_DELIMITER && cc != COMMA_DELIMITER)
						throw new PersonalStoreIndexParsingException("Unexpected escaped character '" + cc+"' at line " + lineNumber +", position " + i+". Characters that may be escaped: ,=\\");
					token +=cc;
					break;
				} 
				default : 
					token+=c;
				}
				
			}
			// The last pair has no closing comma, so it is stored here; a trailing comma, as in
			// "prov=1,", leaves an empty key and fails.
			putEntry(entry, key, token, lineNumber, i);
			entry.validate();
			String certName = entry.getCertName();
			// The certificate path is set only for a non-blank cert_name.
			if (certName != null && certName.trim().length() > 0) {
				entry.setCertFile(new File(getAvPKIDir("MY/certs"), certName));
			}
			
			return entry;
		}
		
		private static void putEntry(StoreEntry entry, String key, String token, int lineNumber, int i)
				throws PersonalStoreIndexParsingException {
			// Rejects pairs without '=', such as "abc", and empty keys such as ",x" or "=x". For a
			// repeated key the later value replaces the earlier one, which keeps its first
			// position.
			if (key.length() == 0)
				throw new PersonalStoreIndexParsingException("Unexpected empty entry key at line " + lineNumber +", position " + i) ;
			entry.entries.put(key, token);
		}

		private void setCertFile(File file) {
			certFile = file;
			
		}


		/**
		 * Requires non-blank prov and label values; a line that lacks either fails parsing.
		 */
		private void validate() throws PersonalStoreIndexParsingException {
			String providerType = getProviderType();
			if (providerType == null || providerType.trim().length() == 0)
				throw new PersonalStoreIndexParsingException("'prov' entry does not exist or empty");
			String label = getLabel();
			if (label == null || label.trim().length() == 0)
				throw new PersonalStoreIndexParsingException("'label' entry does not exist or empty");
		}


		public String getProviderType() {
			return entries.get("prov");
		}

		public void setProviderType(String providerType) {
			entries.put("prov", providerType);
		}

		public String getLabel() {
			return entries.get("label");
		}

		public void setLabel(String label) {
			entries.put("label", label);
		}

		public String getCertName() {
			return entries.get("cert_name");
		}

		public void setCertName(String certName) {
			// The certificate path is updated together with the name, so getCertFile matches the
			// new cert_name.
			setCertFile(new File(getAvPKIDir("MY/certs"), certName));
			entries.put("cert_name", certName);
		}

		public String getDeviceSerial() {
			return entries.get("device_serial");
		}

		public void setDeviceSerial(String deviceSerial) {
			entries.put("device_serial", deviceSerial);
		}

		public HashMap<String, String> getEntries() {
			return entries;
		}

		public File getCertFile() {
			return certFile;
		}
		
		public boolean isCertExists() {
			// True only when a path is set and it names an existing regular file.
			return certFile != null && certFile.exists() && certFile.isFile();
		}

		/**
		 * Builds key=value pairs joined by commas, escaping both sides, so {prov=1, label=a,b}
		 * becomes "prov=1,label=a\,b" and parses back to the same map.
		 */
		public String toEncodedString() {
			StringBuilder sb = new StringBuilder();
			for(String key : entries.keySet()) {
				sb.append(escape(key)).append(EQ_DELIMITER).append(escape(entries.get(key))).append(COMMA_DELIMITER);
			}
			// With no pairs nothing was appended, so an empty map gives "".
			if (entries.size() > 0) {
				// remove last comma
				sb.deleteCharAt(sb.length()-1);
			}
			return sb.toString();
			
		}


		/**
		 * Backslashes are doubled first; doing it last would double the backslashes just added
		 * before ',' and '='.
		 */
		private Object escape(String key) {
			// escape escape character
			key = key.replaceAll("\\\\", "\\\\\\\\");
			// escape other characters
			key = key.replaceAll(",", "\\\\,");
			key = key.replaceAll("=", "\\\\=");
			
			return key;
		}


		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("StoreEntry [entries=");
			builder.append(entries);
			builder.append("]");
			return builder.toString();
		}
		
	}
	
	/**
	 * Resolves a path under .avpki in the directory named by the user.home system property.
	 */
	static File getAvPKIDir(String dir) {
		String home = System.getProperty("user.home");
		File ca = new File(home, ".avpki");
		return new File(ca, dir);
	}
}
