/*
 * Loads configuration by issuing a plain GET, with no extra headers, to a fixed URL given at
 * construction, and returns the status, message, body and headers as an HttpResponse.
 */
package by.peltelin.softwarecashdesk.fiscalserver.client.http.impl;

import by.peltelin.softwarecashdesk.config.http.ConfigRepository;
import by.peltelin.softwarecashdesk.fiscalserver.http.HttpResponse;

import java.io.IOException;

public class InternalHttpConfigRepository implements ConfigRepository {

	private final InternalHttpClient httpClient;
	private final String url;
	
	public InternalHttpConfigRepository(InternalHttpClient httpClient, String url) {
		this.httpClient=httpClient;
		this.url=url;
	}
	
	@Override
	public HttpResponse load() throws IOException {
		// No Accept header is set, so the content type is left to the server's default.
		InternalHttpClient.Response response = httpClient.get(new InternalHttpClient.Get(url));
		return new HttpResponse(response.getCode(), response.getMessage(), response.getBody(), response.getHeaders());
	}

}
