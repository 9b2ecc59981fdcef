package by.peltelin.crypto.conscrypt.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;

/**
 * Class for loading private key with their certificates and CRLs from files,
 * bytes and streams.
 * 
 */
public class CertUtils {

	private static final String LOG_TAG = CertUtils.class.getSimpleName();

	private static final String IS_CLOSE_ERROR_MSG = "Can not close InputStream";

	/**
	 * Type name passed to CertificateFactory.getInstance.
	 */
	private static final String X_509 = "X.509";

	/**
	 * Keystore type passed to KeyStore.getInstance.
	 */
	private static final String KEY_STORE_PKCS12 = "PKCS12";

	/**
	 * Static helpers only; no instances.
	 */
	private CertUtils() {
	}

	/**
	 * Loads key store from PKCS12 data in file that located by given filename.
	 * 
	 * @param fileName
	 *            the name of the file that contains PKCS12 data
	 * @param password
	 *            the password that is used for loading data
	 * @return a key store object that contains private key with their
	 *         certificate chain
	 * @throws FileNotFoundException
	 *             if file with given filename does not exist
	 * @throws IOException
	 *             if any I/O error occurred
	 * @throws NoSuchAlgorithmException
	 *             if there is no support algorithm in environment for checking
	 *             the integrity of the key store
	 * @throws CertificateException
	 *             if certificate cannot be instantiated from incoming bytes
	 * @see java.security.KeyStore.getInstance(String type)
	 */
	public static KeyStore loadP12FromFile(String fileName, char[] password) throws FileNotFoundException, IOException,
			NoSuchAlgorithmException, CertificateException {
		InputStream iStream = null;
		try {
			// The stream opened here is closed in finally even when loading throws; close errors
			// are ignored so they cannot replace the result or the original exception.
			iStream = new BufferedInputStream(new FileInputStream(fileName));
			return loadP12(iStream, password);
		} finally {
			if (iStream != null) {
				try {
					iStream.close();
				} catch (IOException e) {}
			}
		}
	}

	/**
	 * Loads key store from PKCS12 data in bytes array(file is not needed).
	 * 
	 * @param p12Bytes
	 *            bytes with PKCS12 data
	 * @param password
	 *            the password that is used for loading data
	 * @return a key store object that contains private key with their
	 *         certificate chain
	 * @throws IOException
	 *             if any I/O error occurred
	 * @throws NoSuchAlgorithmException
	 *             if there is no support algorithm in environment for checking
	 *             the integrity of the key store
	 * @throws CertificateException
	 *             if certificate cannot be instantiated from incoming bytes
	 * @see java.security.KeyStore.getInstance(String type)
	 */
	public static KeyStore loadP12(byte[] p12Bytes, char[] password) throws NoSuchAlgorithmException,
			CertificateException, IOException {
		// Nothing to close: a ByteArrayInputStream holds no system resource.
		return loadP12(new ByteArrayInputStream(p12Bytes), password);
	}

	/**
	 * Loads key store from an input stream with PKCS12 data.
	 * 
	 * @param stream
	 *            an input stream with PKCS12 data
	 * @param password
	 *            the password that is used for loading data
	 * @return a key store object that contains private key with their
	 *         certificate chain
	 * @throws IOException
	 *             if any I/O error occurred
	 * @throws NoSuchAlgorithmException
	 *             if there is no support algorithm in environment for checking
	 *             the integrity of the key store
	 * @throws CertificateException
	 *             if certificate cannot be instantiated from incoming bytes
	 * @see java.security.KeyStore.getInstance(String type)
	 */
	public static KeyStore loadP12(InputStream stream, char[] password) throws IOException, NoSuchAlgorithmException,
			CertificateException {
		try {
			// KeyStoreException, raised when no provider offers PKCS12, is rethrown unchecked, so
			// callers need not declare it.
			KeyStore keyStore = KeyStore.getInstance(KEY_STORE_PKCS12);
			// The stream stays owned by the caller; only loadP12FromFile closes the stream it
			// opened itself.
			keyStore.load(stream, password);
			return keyStore;
		} catch (KeyStoreException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Loads X.509 certificate from bytes.
	 * 
	 * @param certBytes
	 *            bytes with X.509 certificate data
	 * @return a X.509 certificate
	 * @throws CertificateException
	 *             if certificate cannot be instantiated from incoming bytes
	 * @see java.security.cert.CertificateFactory.getInstance(String type)
	 */
	public static X509Certificate loadCertificate(byte[] certBytes) throws CertificateException {
		return loadCertificate(new ByteArrayInputStream(certBytes));
	}

	/**
	 * Loads X.509 certificate from an input stream.
	 * 
	 * @param inStream
	 *            an input stream with X.509 certificate data
	 * @return a X.509 certificate
	 * @throws CertificateException
	 *             if certificate cannot be instantiated from incoming bytes
	 * @see java.security.cert.CertificateFactory.getInstance(String type)
	 */
	public static X509Certificate loadCertificate(InputStream inStream) throws CertificateException {
		// A new factory is made per call; CertificateException covers both a missing X.509 factory
		// and malformed data.
		CertificateFactory cf = CertificateFactory.getInstance(X_509);
		// Reads a single certificate from the stream; the X.509 factory returns X509Certificate,
		// so the cast holds.
		return (X509Certificate) cf.generateCertificate(inStream);
	}

	/**
	 * Loads X.509 certificate revocation list from file.
	 * 
	 * @param fileName
	 *            the name of the file that contains X.509 CRL data
	 * @return a X.509 certificate revocation list
	 * @throws CRLException
	 *             if certificate revocation list cannot be instantiated from
	 *             incoming bytes
	 * @throws FileNotFoundException
	 *             if file with given filename does not exist
	 * @see java.security.cert.CertificateFactory.getInstance(String type)
	 */
	public static X509CRL loadCRLFromFile(String fileName) throws CRLException, FileNotFoundException {
		InputStream certInput = null;
		try {
			// A missing file propagates as FileNotFoundException; the stream is closed in finally
			// and close errors are ignored.
			certInput = new BufferedInputStream(new FileInputStream(fileName));
			return loadCRL(certInput);
		} finally {
			if (certInput != null) {
				try {
					certInput.close();
				} catch (IOException e) {}
			}
		}
	}

	/**
	 * Loads X.509 certificate revocation list from bytes.
	 * 
	 * @param crlBytes
	 *            bytes with X.509 CRL data
	 * @return a X.509 certificate revocation list
	 * @throws CRLException
	 *             if certificate revocation list cannot be instantiated from
	 *             incoming bytes
	 * @see java.security.cert.CertificateFactory.getInstance(String type)
	 */
	public static X509CRL loadCRL(byte[] crlBytes) throws CRLException {
		return loadCRL(new ByteArrayInputStream(crlBytes));
	}

	/**
	 * Loads X.509 certificate revocation list from an input stream.
	 * 
	 * @param inStream
	 *            an input stream with X.509 CRL data
	 * @return a X.509 certificate revocation list
	 * @throws CRLException
	 *             if certificate revocation list cannot be instantiated from
	 *             incoming bytes
	 * @see java.security.cert.CertificateFactory.getInstance(String type)
	 */
	public static X509CRL loadCRL(InputStream inStream) throws CRLException {
		try {
			CertificateFactory cf = CertificateFactory.getInstance(X_509);
			// Reads a single CRL; parse errors surface as CRLException.
			return (X509CRL) cf.generateCRL(inStream);
		} catch (CertificateException e) {
			throw new RuntimeException(e);
		}
	}

}
