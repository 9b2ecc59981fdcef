/*
 * Sends fiscal-server calls over InternalHttpClient, taking each endpoint's URL from the config
 * when the call is made. Document submission, events and time synchronization POST the given bytes
 * with JSON Content-Type and Accept headers. getTicket fetches a URL supplied by the caller, and
 * execute maps a generic GET or POST onto the custom URL from the config. Every response is
 * wrapped unchanged in an HttpResponse, so error statuses come back as responses rather than as
 * exceptions.
 */
package by.peltelin.softwarecashdesk.fiscalserver.client.http.impl;

import by.peltelin.softwarecashdesk.config.FiscalServerConfigInterface;
import by.peltelin.softwarecashdesk.fiscalserver.client.http.HttpRepository;
import by.peltelin.softwarecashdesk.fiscalserver.http.HttpHeaders;
import by.peltelin.softwarecashdesk.fiscalserver.http.HttpRequest;
import by.peltelin.softwarecashdesk.fiscalserver.http.HttpResponse;

import java.io.IOException;

public class InternalHttpRepository implements HttpRepository {
	private final InternalHttpClient httpClient;
	private final FiscalServerConfigInterface config;
	
	public InternalHttpRepository(InternalHttpClient httpClient, FiscalServerConfigInterface config) {
		this.httpClient = httpClient;
		this.config = config;
	}
	
	@Override
	public HttpResponse submitDocument(byte[] data) throws IOException {
		// The URL is read from the config on each call, so a config that changes is picked up
		// without building a new repository.
		InternalHttpClient.Post request = new InternalHttpClient.Post(config.getCashDocUrl(), data);
		request.addHeader("Content-Type", "application/json;charset=UTF-8");
		request.addHeader("Accept", "application/json;charset=UTF-8");
		InternalHttpClient.Response response = httpClient.post(request);
		return new HttpResponse(response.code, response.message, response.body, response.getHeaders());
	}

	@Override
	public HttpResponse getTicket(String location) throws IOException {
		// The location is used exactly as given and is not joined to any configured base URL.
		InternalHttpClient.Get request = new InternalHttpClient.Get(location);
		request.addHeader("Accept", "application/json;charset=UTF-8");
		InternalHttpClient.Response response = httpClient.get(request);
		return new HttpResponse(response.code, response.message, response.body, response.getHeaders());
	}

	@Override
	public HttpResponse sendEvent(byte[] data) throws IOException {
		// Same request shape as submitDocument; only the target URL from the config differs.
		InternalHttpClient.Post request = new InternalHttpClient.Post(config.getEventsUrl(), data);
		request.addHeader("Content-Type", "application/json;charset=UTF-8");
		request.addHeader("Accept", "application/json;charset=UTF-8");
		InternalHttpClient.Response response = httpClient.post(request);
		return new HttpResponse(response.code, response.message, response.body, response.getHeaders());
	}

	@Override
	public HttpResponse execute(HttpRequest httpRequest) throws IOException {
		// The method name is compared exactly and is case-sensitive, so "get" or "PUT" ends up in
		// the UnsupportedOperationException branch.
		if ("GET".equals(httpRequest.method())) {
			String url = buildCustomUrl(httpRequest);
			InternalHttpClient.Get request = new InternalHttpClient.Get(url);
			HttpHeaders headers = httpRequest.headers();
			for (int i = 0, size = headers.size(); i < size; i++) {
				request.addHeader(headers.name(i), headers.value(i));
			}
			InternalHttpClient.Response response = httpClient.get(request);
			return new HttpResponse(response.code, response.message, response.body, response.getHeaders());
		} else if ("POST".equals(httpRequest.method())) {
			String url = buildCustomUrl(httpRequest);
			InternalHttpClient.Post request = new InternalHttpClient.Post(url, httpRequest.body().getContent());
			HttpHeaders headers = httpRequest.headers();
			// Content-Type is taken from the body before the caller's headers are copied, so a
			// caller header spelled exactly "Content-Type" replaces it.
			request.addHeader("Content-Type", httpRequest.body().getContentType());
			for (int i = 0, size = headers.size(); i < size; i++) {
				request.addHeader(headers.name(i), headers.value(i));
			}
			InternalHttpClient.Response response = httpClient.post(request);
			return new HttpResponse(response.code, response.message, response.body, response.getHeaders());
		} else {
			// This is an unchecked exception, so it is not covered by the IOException in the
			// signature.
			throw new UnsupportedOperationException("method \"" + httpRequest.method() + "\" is not supported");
		}
	}

	@Override
	public HttpResponse synchronizeTime(byte[] data) throws IOException {
		// Same request shape as submitDocument, posted to the time synchronization URL.
		InternalHttpClient.Post request = new InternalHttpClient.Post(config.getTimeSyncUrl(), data);
		request.addHeader("Content-Type", "application/json;charset=UTF-8");
		request.addHeader("Accept", "application/json;charset=UTF-8");
		InternalHttpClient.Response response = httpClient.post(request);
		return new HttpResponse(response.code, response.message, response.body, response.getHeaders());
	}

	// appends the request path to the configured custom URL, dropping a leading slash
	private String buildCustomUrl(HttpRequest httpRequest) {
		StringBuilder sb = new StringBuilder();
		sb.append(config.getCustomUrl());
		if (httpRequest.url().startsWith("/")) {
			sb.append(httpRequest.url().substring(1));
		} else {
			sb.append(httpRequest.url());
		}
		return sb.toString();
	}
}
