/*
 * Contract for building a FiscalTokenManager; create declares IllegalStateException as its
 * failure.
 */
package by.peltelin.softwarecashdesk.fiscaltoken;

public interface FiscalTokenManagerFactory {

	 FiscalTokenManager create() throws IllegalStateException;
}
