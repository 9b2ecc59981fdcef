/*
 * Wraps one config string, which is set in the constructor and returned unchanged by getConfig;
 * null is accepted.
 */
package by.peltelin.softwarecashdesk.fiscaltoken;

public class FiscalTokenConfig {

    private String config;

    public FiscalTokenConfig(String config) {
        this.config = config;
    }

    public String getConfig() {
        return config;
    }
}
