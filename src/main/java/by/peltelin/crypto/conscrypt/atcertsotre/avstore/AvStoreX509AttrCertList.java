/*
 * Loads attribute certificates from an XML store file and reloads them when the file's
 * modification time changes. load parses with a CertType filter of ObjACert, so only
 * attribute-certificate rows are kept, and turns each row into a StoreX509AttrCertEntry that
 * decodes its blob. Both getCertificates methods go through getEntries, which reloads first when
 * isModified reports a change, and both skip entries whose certificate could not be decoded.
 */
package by.peltelin.crypto.conscrypt.atcertsotre.avstore;

import by.peltelin.crypto.conscrypt.atcertsotre.AttrCertSelector;
import by.peltelin.crypto.conscrypt.x509.x509at.X509AttributeCertificate;

import java.io.File;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

class AvStoreX509AttrCertList {
	private List<StoreX509AttrCertEntry> entries; 

	private File file;
	
	/**
	 * Modification time seen at the last load or check; isModified compares the file's current
	 * time against it.
	 */
	protected long lastModified;

	public AvStoreX509AttrCertList(String filepath) throws CertificateException, IOException {
		file = new File(filepath);
			
		load();
	}

	private void load() throws CertificateException, IOException {

		// A missing path, or one that is a directory, fails here with IOException before the
		// parser runs.
		if (!isFileExists()) {
			throw new IOException("File " + file + " does not exist.");
		}

		lastModified = file.lastModified();

		AvStoreSaxParser parser;
		try {
			// Parser-configuration and SAX errors are rewrapped as IOException with the original
			// as cause, so callers deal only with the two declared exception types.
			parser =
			        new AvStoreSaxParser(new AvStoreFilteredXml(AvStoreFilteredXml.ObjACert), file);
		} catch (ParserConfigurationException e) {
			IOException ioe = new IOException(e.getMessage());
			ioe.initCause(e);
			throw ioe;
		} catch (SAXException e) {
			IOException ioe = new IOException(e.getMessage());
			ioe.initCause(e);
			throw ioe;
		}

		AvStoreXml avstore = parser.getAvStore();

		List<StoreX509AttrCertEntry> result = new LinkedList<StoreX509AttrCertEntry>();
		for (Row row : avstore.getRows()) {
			result.add(new StoreX509AttrCertEntry(row));
		}

		entries = result;
	}

	/**
	 * Synchronized so that the check-and-reload runs for only one caller at a time on the same
	 * instance.
	 */
	private synchronized List<StoreX509AttrCertEntry> getEntries() throws CertificateException, IOException {
		if (isModified()) {
			load();
		}

		return entries;
	}

	public List<X509AttributeCertificate> getCertificates() throws CertificateException,
	        IOException {
		List<X509AttributeCertificate> result = new LinkedList<X509AttributeCertificate>();
		for (StoreX509AttrCertEntry x509CertEntry : getEntries()) {
			X509AttributeCertificate cert = x509CertEntry.getCertificate();
			if (cert != null) {
				result.add(cert);
			}
		}

		return result;
	}

	public List<X509AttributeCertificate> getCertificates(AttrCertSelector certselector)
	        throws CertificateException, IOException {
		// A null selector means no filtering, so every decoded certificate is returned.
		if (certselector == null) {
			return getCertificates();
		}

		List<X509AttributeCertificate> result = new LinkedList<X509AttributeCertificate>();
		for (StoreX509AttrCertEntry x509CertEntry : getEntries()) {
			X509AttributeCertificate cert = x509CertEntry.getCertificate();
			if (cert != null) {
				if (certselector.match(cert)) {
					result.add(cert);
				}
			}
		}

		return result;
	}

	public boolean isFileExists() {
		return isFileExists(file);
	}

	/**
	 * Static so that AvCertAttrCertStore can test the default path before it constructs a list,
	 * whose load would throw.
	 */
	public static boolean isFileExists(File file) {
		return file.exists() && !file.isDirectory();
	}

	/**
	 * This check also updates lastModified, so a second call right after returns false. Example:
	 * stored 1000, file now 2000, so 2000 is stored and true is returned; the next call returns
	 * false.
	 */
	public boolean isModified() {
		long currentLastModified = file.lastModified();
		if (lastModified != currentLastModified) {
			lastModified = currentLastModified;
			return true;
		}

		return false;
	}

}
