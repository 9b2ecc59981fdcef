/*
 * Derives every fiscal server endpoint URL from the one base URL in the client config and exposes
 * them through AppConfigInterface. Each endpoint path is resolved against that base, and the
 * resulting strings go to FiscalServerConfig, which adds a trailing slash.
 */
package by.peltelin.softwarecashdesk.config;

import by.peltelin.softwarecashdesk.fiscalserver.client.FiscalClientConfig;

import java.net.MalformedURLException;
import java.net.URL;

public class AppConfig implements AppConfigInterface {
    private final FiscalServerConfig fiscalServerConfig;
    private static final String CASH_DOC = "/cashdoc";
    private static final String EVENTS = "/events";
    private static final String GETCRL_CONFIG = "/getcrl/config";
    private static final String CUSTOM = "/proxy";
    private static final String TIME_SYNC = "/timesync";


    public AppConfig(FiscalClientConfig fiscalClientConfig) throws MalformedURLException {
        this.fiscalServerConfig = generateFiscalConfig(fiscalClientConfig);
    }

    @Override
    public FiscalServerConfigInterface getFiscalServerConfig() {
        return fiscalServerConfig;
    }

    private FiscalServerConfig generateFiscalConfig(FiscalClientConfig config) throws MalformedURLException {
        // Each path starts with a slash, so resolution replaces the whole path of the base: a base
        // whose path is /api/ combined with CASH_DOC gives just /cashdoc on the same host. A
        // malformed base throws MalformedURLException out of the constructor.
        URL cashDocUrl = new URL(new URL(config.getUrl()), CASH_DOC);
        URL eventsUrl = new URL(new URL(config.getUrl()), EVENTS);
        URL crlConfigUrl = new URL(new URL(config.getUrl()), GETCRL_CONFIG);
        URL crlCustomUrl = new URL(new URL(config.getUrl()), CUSTOM);
        URL timeSyncUrl = new URL(new URL(config.getUrl()), TIME_SYNC);
        return new FiscalServerConfig(cashDocUrl.toString(),
                eventsUrl.toString(), crlConfigUrl.toString(), crlCustomUrl.toString(), timeSyncUrl.toString());
    }
}
