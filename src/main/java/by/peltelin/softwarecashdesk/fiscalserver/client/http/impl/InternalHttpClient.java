/*
 * A small blocking HTTP client built on HttpURLConnection that supports only GET and POST. A Get
 * or Post names a URL, can collect headers, and a Post also carries a body. createConnection opens
 * the connection, sets the socket factory for HTTPS and copies the headers. post and get then
 * connect, write the body where there is one, and read the status, the headers and the whole body
 * into an immutable Response. The connection is disconnected after each call, so nothing is kept
 * from one request to the next.
 */
package by.peltelin.softwarecashdesk.fiscalserver.client.http.impl;

import by.peltelin.softwarecashdesk.fiscalserver.http.HttpHeaders;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class InternalHttpClient {
	/**
	 * Applied only to HTTPS connections; plain HTTP URLs never use it.
	 */
	private final SSLSocketFactory sslSocketFactory;
	private static final String METHOD_POST = "POST";
	private static final String METHOD_GET  = "GET";
	public InternalHttpClient(SSLSocketFactory sslSocketFactory) {
		this.sslSocketFactory = sslSocketFactory;
	}
	
	/**
	 * The body is written after connect and the output stream is closed before the status is read,
	 * so the response is read only after the whole body has been sent.
	 */
	public Response post(Post post) throws IOException {
		HttpURLConnection conn =createConnection(METHOD_POST,post);
		conn.connect();
		try {
			conn.getOutputStream().write(post.content);
			conn.getOutputStream().close();
			return getResponse(conn);
		} finally {
			conn.disconnect();
		}
	}
	
	/**
	 * No body is written; connect is followed directly by reading the response.
	 */
	public Response get(Get get) throws IOException {
		HttpURLConnection conn =createConnection(METHOD_GET,get);
		conn.connect();
		try {
			return getResponse(conn);
		} finally {
			conn.disconnect();
		}
	}
	
	/**
	 * Reads the status code first; with HttpURLConnection this blocks until the server answers.
	 */
	private Response getResponse(HttpURLConnection conn) throws IOException {
		final int code = conn.getResponseCode();
		final String message = conn.getResponseMessage();
		final Map<String,List<String>> headerFields = conn.getHeaderFields();
		// Below 400 the normal stream is read, and from 400 up the error stream is read, so a 404
		// still returns the server's error body. getErrorStream may return null, and in that case
		// the body is null.
		byte[] responseBody = readResponseBody((code<400) ? conn.getInputStream() : conn.getErrorStream());
		return new Response(code, message, headerFields, responseBody);
	}
	
	/**
	 * Copies the stream in 1024-byte chunks; a 2500-byte body, for example, comes in reads of
	 * 1024, 1024 and 452 bytes.
	 */
	private byte[] readResponseBody(InputStream in) throws IOException {
		byte[] body = null;
		if (in != null) {
			final ByteArrayOutputStream responseBody = new ByteArrayOutputStream();
			int bytesRead;
			byte[] buffer = new byte[1024];
			while ((bytesRead = in.read(buffer)) != -1) {
				responseBody.write(buffer, 0, bytesRead);
			}
			// A body of zero bytes stays null rather than becoming an empty array, so callers must
			// check for null whether the stream was missing or empty.
			if (responseBody.size()>0) {
				body = responseBody.toByteArray();
			}
		}
		return body;
	}
	
	/**
	 * The URL string is parsed here, so a malformed URL fails with MalformedURLException, a kind
	 * of IOException, before any network activity.
	 */
	private HttpURLConnection createConnection(String method, Request request) throws IOException {
		URL url = new URL(request.url);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		configureSSL(conn);
		conn.setDoInput(true);
		// Output is enabled only for POST, which lets post() obtain an output stream and keeps GET
		// from sending a body.
		conn.setDoOutput(METHOD_POST.equalsIgnoreCase(method));
		conn.setRequestMethod(method);
		addHeaders(conn, request);
		return conn;
	}
	
	private void configureSSL(HttpURLConnection conn) {
		if (conn instanceof HttpsURLConnection) {
			((HttpsURLConnection)conn).setSSLSocketFactory(sslSocketFactory);
		}
	}
	
	/**
	 * Each key is set once through setRequestProperty, so a header can carry only one value per
	 * request.
	 */
	private void addHeaders(HttpURLConnection conn, Request request) {
		if (request.headers != null) {
			for (String key:request.headers.keySet()) {
				conn.setRequestProperty(key, request.headers.get(key));
			}
		}
	}
	
	public static class Post extends Request {
		final byte[] content;
		public Post(String url, byte[] content) {
			super(url);
			this.content = content;
		}
	}
	
	public static class Get extends Request {
		public Get(String url) {
			super(url);
		}
	}
	
	/**
	 * The headers map is created only on the first addHeader call and stays null for requests that
	 * have no headers.
	 */
	abstract static class Request {
		final String url;
		HashMap<String, String> headers;
		public Request(String url) {
			this.url=url;
		}
		
		/**
		 * HashMap.put replaces an earlier value for the same key, which is case-sensitive, so of
		 * two calls with "Accept" the later one wins.
		 */
		void addHeader(String key, String value) {
			if (headers == null) {
				headers = new HashMap<>();
			}
			headers.put(key, value);
		}
	}
	
	/**
	 * These fields are package-private so repositories in this package can read them directly;
	 * body may be null.
	 */
	public static class Response {
		final int code;
		final String message;
		final Map<String,List<String>> headerFields;
		final byte[] body;
		public Response(int code, String message, Map<String, List<String>> headerFields, byte[] body) {
			this.code = code;
			this.message = message;
			this.headerFields=headerFields;
			this.body=body;
		}
		
		public int getCode() {
			return code;
		}
		
		public String getMessage() {
			return message;
		}
		
		/**
		 * Builds a new HttpHeaders on every call and adds each value of a repeated header as its
		 * own entry.
		 */
		public HttpHeaders getHeaders() {
			HttpHeaders.Builder builder = new HttpHeaders.Builder();
			for (String key : headerFields.keySet()) {
				if (key == null) { //NULL-key is the HTTP status line
					continue;
				}
				List<String> values = headerFields.get(key);
				for (String value : values) {
					builder.add(key, value);
				}
			}
			return builder.build();
		}
		
		public byte[] getBody() {
			return body;
		}
	}
}
