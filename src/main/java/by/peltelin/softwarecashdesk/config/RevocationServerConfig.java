/*
 * Wraps the CRL source list built by the parser; the same list object is stored and returned, not
 * copied.
 */
package by.peltelin.softwarecashdesk.config;

import java.util.List;

public class RevocationServerConfig implements RevocationServerConfigInterface {

    private final List<CrlConfig> crlConfigs;

    public RevocationServerConfig(List<CrlConfig> crlConfigs) {
        this.crlConfigs = crlConfigs;
    }

    @Override
    public List<CrlConfig> getCrlConfigs() {
        return this.crlConfigs;
    }
}
