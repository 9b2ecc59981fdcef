/*
 * Base for token-backed key stores. Each instance runs the subclass's load() during construction
 * and records whether it succeeded, and checkSupport later turns a recorded failure into an
 * UnrecoverableKeyException. ProvType maps numeric ids and names to implementation classes. The
 * static getInstance creates at most one SmartCardKeyStore per ProvType by reflection and caches
 * it. loadEntryFromFile builds a KeyEntry from an index entry's certificate file.
 */
package by.peltelin.crypto.conscrypt;

import by.peltelin.crypto.conscrypt.util.PersonalStoreIndex;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.PrivateKey;
import java.security.ProviderException;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract class AbstractTokenKeyStore {

	/**
	 * Ids are not unique: BIGN and BIGN1 share 1, and HSM and HSM1 share 2, so valueOf(int)
	 * returns the one declared first. UNKNOWN and AVKEY have no implementation class.
	 */
	static enum ProvType {
		UNKNOWN(-1, "Unknown", null),
		BASE(0, "AvToken", SmartCardKeyStore.class),
		BIGN(1, "AvBign", SmartCardKeyStore.class),
		BIGN1(1, "bign_hw", SmartCardKeyStore.class),
		HSM(2, "AvHSM", SmartCardKeyStore.class),
		HSM1(2, "hsm", SmartCardKeyStore.class),
		AVKEY(3, "PeltelinKey", null);
				
		private final int id; 
		private final String name;
		private final Class<SmartCardKeyStore> implClass;
		private ProvType (int id, String name, Class<SmartCardKeyStore> implClass) {
			this.id = id; 
			this.name = name;
			this.implClass = implClass;
		}
		
		public final int getId() {
			return id;
		}
	
		public final String getName() {
			return name;
		}
	
		public final Class<SmartCardKeyStore> getImplClass() {
			return implClass;
		}
	
		public final boolean isKnown() {
			return this != UNKNOWN;
		}

		public static ProvType valueOf(int id) {
			for (ProvType pt : ProvType.values()) {
				if (pt.id == id)
					return pt;
			}
			// Any id that is not listed, e.g. 7, gives UNKNOWN rather than null.
			return UNKNOWN;
		}

		/**
		 * Matching is exact and case-sensitive. A null or unmatched name gives UNKNOWN, because no
		 * constant has a null name.
		 */
		public static ProvType valueOfName(String name) {
			for (ProvType pt : ProvType.values()) {
				if (pt.name.equals(name))
					return pt;
			}
			return UNKNOWN;
		}
		
	}	
	
	/**
	 * Shared by all instances, and read and written only inside the synchronized getInstance.
	 */
	private static final Map<ProvType, SmartCardKeyStore> impls = new HashMap<ProvType, SmartCardKeyStore>();

	private ProvType provType;
	private boolean supported;
	private Throwable cause;

	/**
	 * Takes the first constant whose class is SmartCardKeyStore, which by declaration order is
	 * BASE. load runs here, before any subclass field initializers. Only NoClassDefFoundError is
	 * caught, so an IOException reaches the caller.
	 */
	public AbstractTokenKeyStore() throws IOException {
		for (ProvType provType : ProvType.values()) 
			if (provType.getImplClass() == SmartCardKeyStore.class) {
				this.provType = provType;
				break;
			}
		try {
			load();
			supported = true;
		} catch (NoClassDefFoundError e) {
			markNotSupported(e);
		}
	}

	private void markNotSupported(Throwable t) {
		supported = false;
		cause = t;
	}
	
	/**
	 * Throws ProviderException for UNKNOWN, for AVKEY (which has a null class), or when
	 * no-argument instantiation fails. Later calls for the same type return the cached instance.
	 */
	public static synchronized SmartCardKeyStore getInstance(ProvType provType) throws IOException {
		if (!impls.containsKey(provType)) {
			Class<SmartCardKeyStore> implClass = provType.getImplClass();
			if (!provType.isKnown() || implClass == null) {
				throw new ProviderException("unsupported keystore impl for internal prov type: "+provType);
			}
			try {
				SmartCardKeyStore impl = implClass.newInstance();
				impls.put(provType, impl);
			} catch (Exception e) {
				throw new ProviderException("could not create token key store instance", e);
			}
		}
		return impls.get(provType);
	}
	
	/**
	 * Returns, in declaration order: AvToken, AvBign, bign_hw, AvHSM, hsm.
	 */
	public static String[] getSupportedImplNames() throws IOException {
		List<String> result = new ArrayList<String>();
		
		for (ProvType provType : ProvType.values()) {
			if (provType.isKnown() && provType.getImplClass() != null)
				result.add(provType.getName());
		}
		return result.toArray(new String[result.size()]);
	}
	
	public boolean isSupported() {
		return supported;
	}
	
	public abstract void load() throws IOException, NoClassDefFoundError ;
	public abstract KeyEntry createEntryFromIndex(PersonalStoreIndex.StoreEntry ce, CertificateFactory cf) throws IOException, CertificateException;
	public abstract PrivateKey getKey(KeyEntry ke, char[] parameter) throws UnrecoverableKeyException;
	public abstract PublicKey getPublicKey(KeyEntry ke, char[] parameter) throws UnrecoverableKeyException;
	public abstract Collection<String> listDeviceSerials();
	public abstract Enumeration<String> enumerateAliases(String tokenSerial) throws IOException;
	public abstract X509Certificate getCertificate(KeyEntry ke, CertificateFactory cf) throws CertificateException, IOException;
	public abstract void setCertificate(KeyEntry ke, X509Certificate certificate) throws IOException, CertificateEncodingException;

	/**
	 * An unrecognized provider type string becomes UNKNOWN. The stream is closed in finally even
	 * when parsing fails.
	 */
	protected KeyEntry loadEntryFromFile(PersonalStoreIndex.StoreEntry ce, CertificateFactory cf) throws FileNotFoundException, CertificateException, IOException {
		FileInputStream fis = new FileInputStream(ce.getCertFile());
		try {
			X509Certificate cert = (X509Certificate) cf.generateCertificate(fis);
			
			return new KeyEntry(
					cert, 
					ce.getLabel(),
					ProvType.valueOfName(ce.getProviderType()),
					ce.getDeviceSerial()); 
		} finally {
			fis.close();
		}
	}

	public ProvType getProvType() {
		return provType;
	}

	/**
	 * Throws only when the constructor's load failed with NoClassDefFoundError, and attaches that
	 * error as the cause.
	 */
	public void checkSupport()
			throws UnrecoverableKeyException {
		if (!supported) {
			UnrecoverableKeyException uke = new UnrecoverableKeyException("Device type associated with selected certificate is not installed or not configured properly");
			uke.initCause(cause);
			throw uke;
		}
	}
}
