/*
 * Declares a public class with no fields or methods.
 */
package by.peltelin.softwarecashdesk.fiscalserver.client.revocation;

public class CrlWorker {
}
