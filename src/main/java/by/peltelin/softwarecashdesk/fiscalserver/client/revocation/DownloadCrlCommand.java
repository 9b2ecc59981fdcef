/*
 * A command with an execute step and RevocationSubscriber listeners that callers add and remove.
 */
package by.peltelin.softwarecashdesk.fiscalserver.client.revocation;

public interface DownloadCrlCommand {
    void execute();
    void subscribe(RevocationSubscriber subscriber);
    void unsubscribe(RevocationSubscriber subscriber);
}
