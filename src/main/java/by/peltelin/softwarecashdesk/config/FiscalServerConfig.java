/*
 * Holds the five fiscal server endpoint URLs, each made to end with a slash once at construction;
 * the getters return the stored values unchanged.
 */
package by.peltelin.softwarecashdesk.config;

public class FiscalServerConfig implements FiscalServerConfigInterface {
    private final String cashDocUrl;
    private final String eventsUrl;
    private final String crlConfigUrl;
    private final String customUrl;
    private final String timeSyncUrl;

    public FiscalServerConfig(String cashDocUrl, String eventsUrl, String crlConfigUrl,
                              String customUrl, String timeSyncUrl) {
        this.cashDocUrl = fixUrlEnding(cashDocUrl);
        this.eventsUrl = fixUrlEnding(eventsUrl);
        this.crlConfigUrl = fixUrlEnding(crlConfigUrl);
        this.customUrl = fixUrlEnding(customUrl);
        this.timeSyncUrl = fixUrlEnding(timeSyncUrl);
    }

    @Override
    public String getCustomUrl() {
        return customUrl;
    }

    @Override
    public String getCashDocUrl() {
        return cashDocUrl;
    }

    @Override
    public String getEventsUrl() {
        return eventsUrl;
    }

    @Override
    public String getCrlConfigUrl() {
        return crlConfigUrl;
    }

    @Override
    public String getTimeSyncUrl() {
        return timeSyncUrl;
    }

    /**
     * Null passes through as null, "x/cashdoc" becomes "x/cashdoc/", a value that already ends in
     * "/" is kept as it is, and an empty string becomes "/".
     */
    private String fixUrlEnding(String url) {
        if (url != null && !url.endsWith("/")) url += "/";
        return url;
    }
}
