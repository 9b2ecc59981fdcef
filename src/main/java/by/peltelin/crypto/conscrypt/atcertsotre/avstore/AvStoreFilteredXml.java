/*
 * Row container that keeps only the rows passing a filter as the parser adds them. A nonzero
 * objType keeps rows whose CertType attribute equals it; otherwise the Acceptor decides. With
 * neither set, every row is dropped.
 */
package by.peltelin.crypto.conscrypt.atcertsotre.avstore;

public class AvStoreFilteredXml extends AvStoreVerifiedXml
{

	public static final int ObjCert = 1;
	public static final int ObjCRL = 2;
	public static final int ObjCTL = 3;
	public static final int ObjRequest = 4;
	public static final int ObjRARequest = 5;
	public static final int ObjRenewRequest = 6;
	public static final int ObjARequest = 7;
	public static final int ObjARARequest = 8;
	public static final int ObjACert = 9;

	private int objType;
	private Acceptor acceptor;

	public AvStoreFilteredXml(int objType) {
		this.objType = objType;
	}

	public AvStoreFilteredXml(Acceptor acceptor) {
		this.objType = 0;
		this.acceptor = acceptor;
	}

	@Override
	public void addRow(Row row) {
		if (acceptRow(row)) {
			super.addRow(row);
		}
	}

	private boolean acceptRow(Row row) {
		if (objType != 0) {
			// A CertType value that is not a decimal integer makes parseInt throw
			// NumberFormatException, which aborts the parse.
			return Integer.parseInt(row.getAttribute("CertType")) == objType;
		} else if (acceptor != null) {
			return acceptor.acceptRow(row);
		}

		return false;
	}

	public interface Acceptor {
		boolean acceptRow(Row row);
	}

}
