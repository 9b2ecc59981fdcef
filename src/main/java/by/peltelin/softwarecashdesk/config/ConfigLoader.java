/*
 * Supplies a fully built AppConfig, leaving the source to implementations.
 */
package by.peltelin.softwarecashdesk.config;

public interface ConfigLoader {
    AppConfig load();
}
