/*
 * Collects the FIELD definitions and ROW records that AvStoreSaxParser delivers, in document
 * order, and exposes the live lists. verifyFields is the hook called when METADATA closes; here it
 * does nothing.
 */
package by.peltelin.crypto.conscrypt.atcertsotre.avstore;

import java.util.ArrayList;

import org.xml.sax.SAXException;

public class AvStoreXml
{

	private ArrayList<Field> fields;
	private ArrayList<Row> rows;

	public AvStoreXml() {
		fields = new ArrayList<Field>();
		rows = new ArrayList<Row>();
	}

	public void addField(Field field) {
		fields.add(field);
	}

	public void addRow(Row row) {
		rows.add(row);
	}

	public ArrayList<Field> getFields() {
		return fields;
	}

	public ArrayList<Row> getRows() {
		return rows;
	}

	public void verifyFields() throws SAXException {
	}

}
