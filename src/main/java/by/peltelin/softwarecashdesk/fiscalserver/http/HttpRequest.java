/*
 * Immutable holder for one proxy request. Only headers is checked, so method, url and body may
 * each be null and are returned as given.
 */
package by.peltelin.softwarecashdesk.fiscalserver.http;

/**
 * Request to the fiscal server's proxy: url is the path under {base}/proxy/.
 */
public final class HttpRequest {
    private final String method;
    private final String url;
    private final HttpHeaders headers;
    private final HttpRequestBody body;

    public HttpRequest(String method, String url, HttpHeaders headers, HttpRequestBody body) {
        // Rejecting null at construction lets callers of headers() use the result without a null
        // check, even for a request with no headers.
        if (headers == null) {
            throw new IllegalArgumentException("headers can't be null");
        }
        this.method = method;
        this.url = url;
        this.headers = headers;
        this.body = body;
    }

    public String method() {
        return method;
    }

    public String url() {
        return url;
    }

    public HttpHeaders headers() {
        return headers;
    }

    public HttpRequestBody body() {
        return body;
    }
}
