package by.peltelin.softwarecashdesk.config;

/**
 * Описание одного списка отозванных сертификатов (СОС): откуда загружать и как называть.
 */
public abstract class CrlConfig {
    private final String url;
    private final String label;

    protected CrlConfig(String url, String label) {
        this.url = url;
        this.label = label;
    }

    public String getUrl() {
        return url;
    }

    public String getLabel() {
        return label;
    }
}
