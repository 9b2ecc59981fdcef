/*
 * Declares one boolean query, isAccepted, that every implementer must answer.
 */
package by.peltelin.softwarecashdesk.fiscaltoken.time;

public interface TimeSyncTicket {

    boolean isAccepted();
}
