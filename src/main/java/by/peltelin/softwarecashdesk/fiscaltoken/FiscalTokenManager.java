/*
 * Contract for listing available token devices and opening a FiscalSoftwareToken for one of them.
 */
package by.peltelin.softwarecashdesk.fiscaltoken;

public interface FiscalTokenManager {
	
	Iterable<TokenDeviceInfo> getDeviceInfoList();
	
	FiscalSoftwareToken openFiscalToken(TokenDeviceInfo deviceInfo) throws Exception;
}
