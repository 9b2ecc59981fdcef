/*
 * Read-only view of the fiscal server endpoint URLs, one getter per endpoint.
 */
package by.peltelin.softwarecashdesk.config;

public interface FiscalServerConfigInterface {
    String getCashDocUrl();
    String getEventsUrl();
    String getCrlConfigUrl();
    String getCustomUrl();
    String getTimeSyncUrl();
}
