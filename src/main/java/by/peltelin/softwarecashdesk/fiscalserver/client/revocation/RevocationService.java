/*
 * Service with start and stop, plus listeners registered as RevocationSubscriber instances.
 */
package by.peltelin.softwarecashdesk.fiscalserver.client.revocation;

public interface RevocationService {
    void start();

    void stop();

    void subscribe(RevocationSubscriber subscriber);

    void unsubscribe(RevocationSubscriber subscriber);
}
