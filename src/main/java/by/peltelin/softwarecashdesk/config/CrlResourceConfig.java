/*
 * Marks a CRL source whose URL sits directly in its config entry.
 */
package by.peltelin.softwarecashdesk.config;

public class CrlResourceConfig extends CrlConfig {
    public CrlResourceConfig(String url, String label) {
        super(url, label);
    }
}
