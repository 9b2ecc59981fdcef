/*
 * Contract for a stored fiscal document that exposes its raw content bytes and a string id.
 */
package by.peltelin.softwarecashdesk.fiscaltoken;

public interface FiscalDocument {

	byte[] getContent();

	String getId();
}
