/*
 * Fetches raw configuration as an HTTP response and passes I/O failures on to the caller.
 */
package by.peltelin.softwarecashdesk.config.http;

import by.peltelin.softwarecashdesk.fiscalserver.http.HttpResponse;

import java.io.IOException;

public interface ConfigRepository {
    HttpResponse load() throws IOException;
}
