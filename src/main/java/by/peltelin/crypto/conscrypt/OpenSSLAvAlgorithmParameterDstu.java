/*
 * Adds a DSTU parameter set, given either as an enum value or as raw bytes, and a DH length that
 * defaults to 64.
 */
package by.peltelin.crypto.conscrypt;

public class OpenSSLAvAlgorithmParameterDstu extends OpenSSLAvAlgorithmParameter {

	public enum Paramset {
		prm_0, prm_4, prm_6, prm_9;
	};

	Paramset param;
	byte[] byteParam;
	int DHLen;

	public void setParamset(Paramset p) {
		this.param = p;
		this.byteParam = null;
	}

	/**
	 * Stores a copy; any enum value set earlier is kept but ignored while bytes are present.
	 */
	public void setParamset(byte[] val) {
		this.byteParam = val.clone();
	}

	/**
	 * Raw bytes take priority and come back as hex; otherwise the enum maps to its digit, e.g.
	 * prm_6 gives "6".
	 */
	public String getParamset() {
		if (byteParam == null) {
			switch (param) {
			case prm_0:
				return "0";
			case prm_4:
				return "4";
			case prm_6:
				return "6";
			case prm_9:
				return "9";
			default:
				return "";
			}
		} else {
			return by.peltelin.crypto.conscrypt.util.Hex.encodeHexString(byteParam);
		}
	}

	public void setDHLength(int i) {
		this.DHLen = i;
	}

	public int getDHLength() {
		// 0, the field's value when never set, is reported as 64.
		if (DHLen == 0) {
			return 64;
		}
		return DHLen;
	}
}
