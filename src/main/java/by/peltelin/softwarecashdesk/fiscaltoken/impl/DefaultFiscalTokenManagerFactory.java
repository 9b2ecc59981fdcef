package by.peltelin.softwarecashdesk.fiscaltoken.impl;

import by.peltelin.fiscal.hidapi.shared.BackendFactory;
import by.peltelin.fiscal.usb.USBBackendFactory;
import by.peltelin.softwarecashdesk.fiscaltoken.FiscalTokenConfig;
import by.peltelin.softwarecashdesk.fiscaltoken.FiscalTokenManager;
import by.peltelin.softwarecashdesk.fiscaltoken.FiscalTokenManagerFactory;

/**
 * Builds a DefaultTokenManager over a backend chosen by the config. A null config also selects
 * USB.
 */
public class DefaultFiscalTokenManagerFactory implements FiscalTokenManagerFactory {
    private final FiscalTokenConfig config;

    public DefaultFiscalTokenManagerFactory(FiscalTokenConfig config) {
        this.config = config;
    }

    @Override
    public FiscalTokenManager create() {
        return new DefaultTokenManager(createBackendFactory());
    }

    /**
     * The config holds the class name of the {@link BackendFactory}; empty means USB.
     */
    private BackendFactory createBackendFactory() {
        String name = config != null ? config.getConfig() : null;
        if (name == null || name.trim().isEmpty()) {
            return new USBBackendFactory();
        }
        try {
            // The named class needs a no-argument constructor and must implement BackendFactory.
            // Any failure, including a wrong type, surfaces as IllegalStateException carrying the
            // untrimmed name.
            return (BackendFactory) Class.forName(name.trim()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalStateException("Unable to create token backend factory \"" + name + "\"", e);
        }
    }
}
