/*
 * Exposes the configured CRL sources as a list.
 */
package by.peltelin.softwarecashdesk.config;

import java.util.List;

public interface RevocationServerConfigInterface {
    List<CrlConfig> getCrlConfigs();
}
