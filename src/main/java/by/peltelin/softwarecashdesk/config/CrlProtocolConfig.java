/*
 * Marks a CRL source that the parser read from a "crlProtocol" object.
 */
package by.peltelin.softwarecashdesk.config;

public class CrlProtocolConfig extends CrlConfig {
    public CrlProtocolConfig(String url, String label) {
        super(url, label);
    }
}
