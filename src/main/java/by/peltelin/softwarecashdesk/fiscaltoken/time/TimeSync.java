/*
 * Declares an interface with no members, so implementing it adds no obligations.
 */
package by.peltelin.softwarecashdesk.fiscaltoken.time;

public interface TimeSync {

}
