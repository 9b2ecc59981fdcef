/*
 * Parses a table-style XML store with SAX into an AvStoreXml, which receives each FIELD and ROW as
 * its element closes. Both constructors store the target and the file and parse at once, so the
 * object is usable only after a successful parse. The mode field tracks whether parsing is inside
 * METADATA or ROWDATA. These two sections may not nest, FIELD is allowed only in METADATA and ROW
 * only in ROWDATA, and breaking any of these rules raises SAXException. Closing METADATA calls
 * verifyFields on the target.
 */
package by.peltelin.crypto.conscrypt.atcertsotre.avstore;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AvStoreSaxParser extends DefaultHandler
{

	private enum Mode {
		mdUnknown, mdFields, mdRows
	};

	private AvStoreXml avStore;
	private Mode mode;
	private Row rowTmp;
	private Field fieldTmp;
	private File file;

	public AvStoreSaxParser(AvStoreXml avStore, String fileName)
	        throws ParserConfigurationException, SAXException, IOException {
		this.avStore = avStore;
		file = new File(fileName);

		parseDocument();
	}

	public AvStoreSaxParser(AvStoreFilteredXml avStore, File file)
	        throws ParserConfigurationException, SAXException, IOException {
		this.avStore = avStore;
		this.file = file;

		parseDocument();
	}

	private void parseDocument() throws ParserConfigurationException,
	        SAXException, IOException {
		// Resets mode so that a METADATA or ROWDATA section at the start of the document is
		// accepted.
		mode = Mode.mdUnknown;
		// parse
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// These flags stop the parser from loading external general and parameter entities. A
		// factory that does not support them keeps its defaults, and parsing goes on.
		try {
			// do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException | SAXException e) {
			// the parser does not support these features
		}
		SAXParser parser = factory.newSAXParser();
		parser.parse(file, this);
	}

	public void startElement(String uri, String localName, String elementName,
	        Attributes attributes) throws SAXException {
		// Element names are compared without regard to case, so METADATA, Metadata and metadata
		// are all accepted.
		if (elementName.equalsIgnoreCase("METADATA")) {
			if (mode != Mode.mdUnknown)
				throw new SAXException("Unexpected METADATA");
			else
				mode = Mode.mdFields;
		} else if (elementName.equalsIgnoreCase("FIELD")) {
			if (mode != Mode.mdFields)
				throw new SAXException("Unexpected FIELD");
			else {
				fieldTmp = new Field();
				fieldTmp.setAttrname(attributes.getValue("attrname"));
				fieldTmp.setFieldtype(attributes.getValue("fieldtype"));
				fieldTmp.setSubtype(attributes.getValue("SUBTYPE"));
				fieldTmp.setWidth(attributes.getValue("WIDTH"));
			}
		} else if (elementName.equalsIgnoreCase("ROWDATA")) {
			if (mode != Mode.mdUnknown)
				throw new SAXException("Unexpected ROWDATA");
			else
				mode = Mode.mdRows;
		} else if (elementName.equalsIgnoreCase("ROW")) {
			if (mode != Mode.mdRows)
				throw new SAXException("Unexpected ROW");
			else {
				rowTmp = new Row();
				// Every attribute of a ROW is copied by qualified name into the row's map;
				// AvStoreFilteredXml later reads CertType from it.
				for (int i = 0; i < attributes.getLength(); i++)
					rowTmp.getAttributes().put(attributes.getQName(i),
					        attributes.getValue(i));
			}
		}
	}

	public void endElement(String uri, String localName, String element)
	        throws SAXException {
		if (element.equalsIgnoreCase("METADATA")) {
			mode = Mode.mdUnknown;
			avStore.verifyFields();
		} else if (element.equalsIgnoreCase("ROWDATA")) {
			mode = Mode.mdUnknown;
		} else if (element.equalsIgnoreCase("field")) {
			avStore.addField(fieldTmp);
		} else if (element.equalsIgnoreCase("ROW")) {
			// The row reaches the target only when its element closes, and a filtering target may
			// drop it.
			avStore.addRow(rowTmp);
		}
	}

	public AvStoreXml getAvStore() {
		return avStore;
	}
}
