/*
 * Revocation event that carries the label of the list whose download is starting. The source is
 * passed on to RevocationEvent.
 */
package by.peltelin.softwarecashdesk.fiscalserver.client.revocation;

public class StartDownloadCrlEvent extends RevocationEvent {
    private final String label;

    public StartDownloadCrlEvent(Object source, String label) {
        super(source);
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
