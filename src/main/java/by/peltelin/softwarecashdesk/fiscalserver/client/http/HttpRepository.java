/*
 * Sends raw bytes to the fiscal server's endpoints and returns the HTTP response unparsed.
 * Submitting documents, sending events and synchronizing time each post to their own endpoint,
 * getTicket fetches from a URL the caller supplies, and execute forwards any request.
 */
package by.peltelin.softwarecashdesk.fiscalserver.client.http;

import by.peltelin.softwarecashdesk.fiscalserver.http.HttpRequest;
import by.peltelin.softwarecashdesk.fiscalserver.http.HttpResponse;

import java.io.IOException;

public interface HttpRepository {
	HttpResponse submitDocument(byte[] data) throws IOException;
	HttpResponse getTicket(String url) throws IOException;
	HttpResponse sendEvent(byte[] data) throws IOException;
    HttpResponse execute(HttpRequest httpRequest) throws IOException;
	HttpResponse synchronizeTime(byte[] data) throws IOException;
}
