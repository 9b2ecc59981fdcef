/*
 * RevocationEvent for a completed download, holding a label, a this-update date and a number, all
 * final and set only in the constructor. The Date is stored and returned as the same object, so
 * any holder's changes to it show through.
 */
package by.peltelin.softwarecashdesk.fiscalserver.client.revocation;

import java.util.Date;

public class DownloadCrlSuccededEvent extends RevocationEvent {
    private final String label;
    private final Date crlThisUpdate;
    private final long crlNumber;

    public DownloadCrlSuccededEvent(Object source, String label, Date crlThisUpdate, long crlNumber) {
        super(source);
        this.label = label;
        this.crlThisUpdate = crlThisUpdate;
        this.crlNumber = crlNumber;
    }

    public String getLabel() {
        return label;
    }

    public Date getCrlThisUpdate() {
        return crlThisUpdate;
    }

    public long getCrlNumber() {
        return crlNumber;
    }
}
