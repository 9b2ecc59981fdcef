/*
 * Contract for a reply to a fiscal document: an accepted flag plus an error code and message.
 */
package by.peltelin.softwarecashdesk.fiscaltoken;

public interface FiscalDocumentTicket {

    boolean isAccepted();

    int getErrorCode();

    String getErrorMessage();
}
