/*
 * Gives read access to the fiscal server endpoint configuration.
 */
package by.peltelin.softwarecashdesk.config;

public interface AppConfigInterface {
    FiscalServerConfigInterface getFiscalServerConfig();
}
