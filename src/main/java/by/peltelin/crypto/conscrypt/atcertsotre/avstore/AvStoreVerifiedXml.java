package by.peltelin.crypto.conscrypt.atcertsotre.avstore;

import org.xml.sax.SAXException;

public class AvStoreVerifiedXml extends AvStoreXml
{

	/**
	 * No check is made, so any METADATA layout is accepted.
	 */
	@Override
	public void verifyFields() throws SAXException {
		// do nothing in this implementation
	}
	
}
