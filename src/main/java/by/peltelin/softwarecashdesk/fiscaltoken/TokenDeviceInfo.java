/*
 * Contract describing one token device: its name, label, manufacturer, serial number, version,
 * type, and PIN and PUK code lengths.
 */
package by.peltelin.softwarecashdesk.fiscaltoken;

public interface TokenDeviceInfo {

	String getDeviceName();

	String getDeviceLabel();

	String getManufacturerName();
	
	String getSerialNumber();

	String getVersion();

	int getPinCodeLength();

	int getPukCodeLength();
	
	String getType();
}
