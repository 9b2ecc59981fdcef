/*
 * RevocationEvent reporting a failed download; it carries a caller-supplied label and the
 * exception, both final and set once in the constructor.
 */
package by.peltelin.softwarecashdesk.fiscalserver.client.revocation;

public class DownloadCrlErrorEvent extends RevocationEvent {
    private final String label;
    private final Exception exception;

    public DownloadCrlErrorEvent(Object source, String label, Exception exception) {
        super(source);
        this.label = label;
        this.exception = exception;
    }

    public Exception getException() {
        return exception;
    }

    public String getLabel() {
        return label;
    }
}
