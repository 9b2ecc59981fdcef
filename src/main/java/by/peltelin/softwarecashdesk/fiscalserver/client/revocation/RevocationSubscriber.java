/*
 * Callback invoked with a RevocationEvent, such as the download success or error events.
 */
package by.peltelin.softwarecashdesk.fiscalserver.client.revocation;

public interface RevocationSubscriber {
    void onRevocationServiceEvent(RevocationEvent event);
}
