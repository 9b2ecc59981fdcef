/*
 * Provides a CertStore over CA certificates and CRLs from one of two backends, chosen once in the
 * constructor. On Windows, native methods fill fresh result sets on each query. Elsewhere,
 * directory objects under ~/.avpki/CA hold certificates and CRLs, with a CRL refresh interval. The
 * win flag routes every later query to the chosen backend. If the parameters also carry an import
 * handler, the constructor installs a matching CertStoreImport whose findOldCRL and
 * createCRLHandle produce the handles that importCRL consumes.
 */
package by.peltelin.crypto.conscrypt;

import by.peltelin.crypto.conscrypt.util.ByteArrayUtil;
import by.peltelin.crypto.conscrypt.util.NativeLibraryLoader;
import by.peltelin.crypto.conscrypt.x509.X509CRLDirEntry;
import by.peltelin.crypto.conscrypt.x509.X509CRLEntry;
import by.peltelin.crypto.conscrypt.x509.X509CertDirEntry;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.MessageDigest;
import java.security.ProviderException;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.CRLSelector;
import java.security.cert.CertSelector;
import java.security.cert.CertStoreException;
import java.security.cert.CertStoreParameters;
import java.security.cert.CertStoreSpi;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLSelector;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class AvCACertStore extends CertStoreSpi {
	/**
	 * Set once from NativeLibraryLoader. true selects the native path in the engine methods, false
	 * the directory path.
	 */
	private final boolean win;

	/**
	 * Pairs a CRL with its file name. The directory importCRL casts its handle to this type to
	 * read fileName, so handles passed to it must come from that path's findOldCRL or
	 * createCRLHandle.
	 */
	private static final class FileCertStoreEntryHandle implements CertStoreEntryHandle<X509CRL> {
		private X509CRL item;
		private String fileName;
		
		public FileCertStoreEntryHandle(X509CRL item, String fileName) {
			this.item = item;
			this.fileName = fileName;
		}

		@Override
		public void set(X509CRL item) {
			this.item = item;
		}
		
		@Override
		public X509CRL get() {
			return this.item;
		}

	}
	
	/**
	 * Holds only the CRL, because the Windows importCRL reads just its encoded bytes.
	 */
	private static final class WindowsCertStoreItemHolder implements CertStoreEntryHandle<X509CRL> {
	
		private X509CRL item;
		WindowsCertStoreItemHolder(X509CRL old) {
			this.item = old;
		}
		
		// replace current item
		@Override
		public void set(X509CRL item) {
			this.item = item;
		}
		
		// return current item
		@Override
		public X509CRL get() {
			return this.item;
		}

	}
	
	/**
	 * Both stay null on Windows, where the native methods serve every query.
	 */
	private X509CertDirEntry certsDir;
	private X509CRLDirEntry crlsDir;
	
	/**
	 * Created on the first parse and reused afterwards.
	 */
	private CertificateFactory cf;
	public AvCACertStore(CertStoreParameters params)
			throws InvalidAlgorithmParameterException {
		super(params);

		// Precedence is the 20-minute default, then AvCaCertStoreParams, then the system property.
		long crlRefreshTime = getDefaultRefreshTime();
		if (params instanceof AvCaCertStoreParams) {
			crlRefreshTime = ((AvCaCertStoreParams) params).getCrlRefreshTime(); 
		}
		
		// override with the system property (in minutes), if set
		try {
			String timeInMinStr = System.getProperty("by.peltelin.crypto.provider.certstore.crlupdateinterval");
			// Minutes become milliseconds, e.g. 5 gives 300000. A missing or non-numeric property
			// makes parseInt throw, which leaves the earlier value. The product is computed in
			// int, so values above 35791 minutes wrap before widening to long.
			crlRefreshTime = 60000*Integer.parseInt(timeInMinStr);
		} catch (Exception e) {
			// do nothing
		}
		
		// The same params object can pass both instanceof checks; the handler gets its
		// implementation during loading.
		AvCaCertStoreImportParams importHandler = null;
		if (params instanceof AvCaCertStoreImportParams) {
			importHandler = (AvCaCertStoreImportParams) params;
		}

		try {
			NativeLibraryLoader nll = NativeLibraryLoader.getInstance("conscrypt");
			win = nll.isWin();
			if (win) {
				loadWindows(importHandler, nll);
			} else {
				loadDirectory(importHandler, crlRefreshTime);
			}
		} catch (IOException e) {
			// Checked load failures leave the store unusable, so they surface as ProviderException
			// with the original exception as the cause.
			throw new ProviderException(e.getMessage(), e);
		} catch (CertificateException e) {
			throw new ProviderException(e.getMessage(), e);
		} catch (CRLException e) {
			throw new ProviderException(e.getMessage(), e);
		}
	}
	
	private void loadWindows(final AvCaCertStoreImportParams importHandler, NativeLibraryLoader nll)
			throws IOException {
		// The native methods declared below need this library loaded before any engine call.
		nll.loadLibrary("AvUniversalJNI");
		if (importHandler != null)
			importHandler.setImpl(
					new CertStoreImport() {
						@Override
						public boolean importCRL(
								CertStoreEntryHandle<X509CRL> crl)
								throws CertStoreException {
							try {
								return AvCACertStore.this.importMSCRL(crl.get().getEncoded());
							} catch (CRLException e) {
								throw new CertStoreException(e.getMessage(), e);
							}
						}

						@Override
						public CertStoreEntryHandle<X509CRL> findOldCRL(
								X509CRL newItem) throws CertStoreException {
							X509CRLSelector selector = new X509CRLSelector();
							selector.addIssuer(newItem.getIssuerX500Principal());
							// Queries this same store for CRLs from the new CRL's issuer and wraps
							// the first X509CRL found. With several matches, HashSet iteration
							// order decides which one; with none, the result is null.
							for (CRL old : AvCACertStore.this.engineGetCRLs(selector)) {
								if (!(old instanceof X509CRL))
									continue;
								return createCRLHandle((X509CRL)old);
							}
							return null;
						}

						@Override
						public WindowsCertStoreItemHolder createCRLHandle(X509CRL old) {
							return new WindowsCertStoreItemHolder(old);
						}
					});
	}

	private long getDefaultRefreshTime() {
		// 20 minutes in milliseconds: 20 × 60000 = 1200000.
		return 20*60000L;
	}
	
	
	// Location of CA dir under the user's home directory.
	static File getAvPKIDir(String dir) {
		// For example, dir "CA/crls" resolves to <user.home>/.avpki/CA/crls.
		String home = System.getProperty("user.home");
		File ca = new File(home, ".avpki");
		return new File(ca, dir);
	}
	
	private void loadDirectory(AvCaCertStoreImportParams importHandler, long crlRefreshTime) throws CertificateException, CRLException, IOException {

		// Open certificate and CRL directories
		this.certsDir = new X509CertDirEntry(getAvPKIDir("CA/certs"), false);
		this.crlsDir = new X509CRLDirEntry(getAvPKIDir("CA/crls"), true, crlRefreshTime);

		if (importHandler != null)
			importHandler.setImpl(
					new CertStoreImport() {
						
						@Override
						public boolean importCRL(CertStoreEntryHandle<X509CRL> crl) throws CertStoreException {
							try {
								// A handle that is not a FileCertStoreEntryHandle fails the cast,
								// and like any failure here it is rethrown as CertStoreException.
								AvCACertStore.this.crlsDir.updateCRL(crl.get(), ((FileCertStoreEntryHandle)crl).fileName);
								return true;
							} catch (Exception e) {
								throw new CertStoreException(e.getMessage(), e);
							}
						}
						
						@Override
						public CertStoreEntryHandle<X509CRL> findOldCRL(X509CRL newItem)
								throws CertStoreException {
							try {
								X509CRLEntry entry = AvCACertStore.this.crlsDir.findEntry(newItem);
								if (entry == null)
									return null;
								// Keeps the existing entry's file name, so a later importCRL
								// passes that name to updateCRL.
								return new FileCertStoreEntryHandle(entry.getCRL(), entry.getFile().getName());
							} catch (Exception e) {
								throw new CertStoreException(e.getMessage(), e);
							}
						}

						@Override
						public CertStoreEntryHandle<X509CRL> createCRLHandle(X509CRL newCrl)
								throws CertStoreException {
							try {
								// The file name is the hex SHA-1 digest of the issuer's encoded
								// X.500 name plus ".crl", so all CRLs from one issuer map to the
								// same name.
								byte[] encoded = newCrl.getIssuerX500Principal().getEncoded();
								MessageDigest md = MessageDigest.getInstance("SHA1");
								String hex = ByteArrayUtil.toHexString(md.digest(encoded));
								return new FileCertStoreEntryHandle(newCrl, hex + ".crl");
							} catch (Exception e) {
								throw new CertStoreException(e.getMessage(), e);
							}
						}
					});
	}

	private native void loadMSCertificates(Set<X509Certificate> certs) throws CertStoreException;
	private native void loadMSCRLs(Set<X509CRL> crls) throws CertStoreException;
	private native boolean importMSCRL(byte[] crlData) throws CertStoreException;
	
	/**
	 * Parses the certificates in data into certCollection. Any parse failure, including an Error,
	 * is swallowed and adds nothing.
	 */
	private void generateCertificate(byte[] data, Collection<Certificate> certCollection) {
		try {
			if (cf == null)
				cf = CertificateFactory.getInstance("X.509");
			Collection<? extends Certificate> c = cf.generateCertificates(new ByteArrayInputStream(data));
			certCollection.addAll(c);
		} catch (CertificateException e) {
			// malformed certificates are ignored
		} catch (Throwable e) {
			// malformed certificates are ignored
		}
	}
	
	/**
	 * Same as generateCertificate, but for CRLs.
	 */
	private void generateCRL(byte[] data, Collection<CRL> crlCollection) {
		try {
			if (cf == null)
				cf = CertificateFactory.getInstance("X.509");
			Collection<? extends CRL> c = cf.generateCRLs(new ByteArrayInputStream(data));
			crlCollection.addAll(c);
		} catch (CertificateException e) {
			// malformed CRL-s are ignored
		} catch (Throwable e) {
			// malformed CRL-s are ignored
		}
	}
	
	@Override
	public Collection<? extends Certificate> engineGetCertificates(
			CertSelector selector) throws CertStoreException {
		// The native path rebuilds the set on every call, then drops entries the selector rejects.
		// A null selector keeps them all.
		if (win) {
			Set<X509Certificate> result = new HashSet<X509Certificate>();
			loadMSCertificates(result);
			if (selector != null) {
				for (Iterator<X509Certificate> iterator = result.iterator(); iterator.hasNext();) {
					X509Certificate next = iterator.next();
					boolean match = selector.match(next);
					if (!match)
						iterator.remove();
				}
			}
			return result;
		} 
		Set<X509Certificate> result = new HashSet<X509Certificate>();		
		try {
			// The directory path leaves filtering to certsDir and copies the result into a fresh
			// set. Parse and I/O failures become CertStoreException.
			result.addAll(certsDir.getCertificates(selector));
			return result;
		} catch (CertificateException e) {
			throw new CertStoreException(e.getMessage(), e);
		} catch (IOException e) {
			throw new CertStoreException(e.getMessage(), e);
		}
	}

	@Override
	public Collection<? extends CRL> engineGetCRLs(CRLSelector selector)
			throws CertStoreException {
		// Mirrors engineGetCertificates for CRLs. The Windows findOldCRL depends on this method.
		if (win) {
			Set<X509CRL> result = new HashSet<X509CRL>();
			loadMSCRLs(result);
			if (selector != null) {
				for(Iterator<X509CRL> iterator = result.iterator(); iterator.hasNext();) {
					X509CRL next = iterator.next();
					boolean match = selector.match(next);
					if (!match)
						iterator.remove();
				}
			}
			return result;
		} 
		Set<X509CRL> result = new HashSet<X509CRL>();
		try {
			result.addAll(crlsDir.getCRLs(selector));
			return result;
		} catch (IOException e) {
			throw new CertStoreException(e.getMessage(), e);
		} catch (CertificateException e) {
			throw new CertStoreException(e.getMessage(), e);
		} catch (CRLException e) {
			throw new CertStoreException(e.getMessage(), e);
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		try {
			// super.finalize runs in finally even if stopping the CRL directory's thread throws.
			crlsDir.stopThread();
		} finally {
			super.finalize();
		}
	}
}
