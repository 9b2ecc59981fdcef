/*
 * Contract for a token's registration data: organization name, unp, device id, a registered flag
 * and certificate bytes.
 */
package by.peltelin.softwarecashdesk.fiscaltoken;

public interface TokenRegistrationInfo {

	String getOrganizationName();

	String getUnp();

	String getDeviceId();

	boolean isRegistered();

	byte[] getCertificate();
}
