package by.peltelin.softwarecashdesk.fiscaltoken.impl;

import by.peltelin.fiscal.usb.USBBackendFactory;
import by.peltelin.softwarecashdesk.fiscaltoken.FiscalTokenConfig;
import by.peltelin.softwarecashdesk.fiscaltoken.FiscalTokenManager;
import by.peltelin.softwarecashdesk.fiscaltoken.FiscalTokenManagerFactory;

public class DefaultFiscalTokenManagerFactory implements FiscalTokenManagerFactory {
    private final FiscalTokenConfig config;

    public DefaultFiscalTokenManagerFactory(FiscalTokenConfig config) {
        this.config = config;
    }

    @Override
    public FiscalTokenManager create() {
        return new DefaultTokenManager(new USBBackendFactory());
    }
}
