/*
 * Downloads a certificate revocation list with a plain GET to whatever URL the caller passes, and
 * returns the status, message, body and headers as an HttpResponse.
 */
package by.peltelin.softwarecashdesk.fiscalserver.client.http.impl;

import by.peltelin.softwarecashdesk.fiscalserver.client.revocation.http.RevocationHttpRepository;
import by.peltelin.softwarecashdesk.fiscalserver.http.HttpResponse;

import java.io.IOException;

public class InternalHttpRevocationRepository implements RevocationHttpRepository {
	private final InternalHttpClient httpClient;
	
	public InternalHttpRevocationRepository(InternalHttpClient httpClient) {
		this.httpClient=httpClient;
	}
	
	@Override
	public HttpResponse loadCrl(String url) throws IOException {
		// No Accept header is sent; the body is passed through as raw bytes, or null if it is
		// empty.
		InternalHttpClient.Response response = httpClient.get(new InternalHttpClient.Get(url));
		return new HttpResponse(response.getCode(), response.getMessage(), response.getBody(), response.getHeaders());
	}

}
