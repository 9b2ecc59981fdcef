/*
 * A plain mutable bean: each setter stores its value as given, including the UKM array reference,
 * and each getter returns it unchanged.
 */
package by.peltelin.crypto.conscrypt;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Extends AlgorithmParameterSpec.
 *
 * <p>
 * This class specifies an <tt>OpenSSLAvAlgorithmParameter</tt>, which holds
 * the token library type, label, password, UKM and slot id.
 */

public class OpenSSLAvAlgorithmParameter implements AlgorithmParameterSpec {

	String libraryType;
	String label;
	String password;
	byte[] ukm;
	String signatureType;
	/**
	 * -1 means no slot was chosen; OpenSSLBignKeyPairGenerator adds a slot_id attribute only for
	 * values of 0 or more.
	 */
	int slotId = -1;

	public OpenSSLAvAlgorithmParameter() {
		this.ukm = null;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getLibraryType() {
		return libraryType;
	}

	public String getLabel() {
		return label;
	}

	public void setLibraryType(String type) {
		this.libraryType = type;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Returns the stored array itself, so a caller's changes to it show through.
	 */
	public byte[] getUKM() {
		return ukm;
	}

	public void setUKM(byte[] ukm) {
		this.ukm = ukm;
	}

	public void setSlotId(int slot_id) {
		this.slotId = slot_id;
	}

	public int getSlotId() {
		return this.slotId;
	}
}
