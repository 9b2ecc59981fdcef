package by.peltelin.softwarecashdesk.config;

public class CrlResourceConfig extends CrlConfig {
    public CrlResourceConfig(String url, String crlConfig) {
        super(url, crlConfig);
    }
}
