/*
 * Holds one HTTP response in final fields: the status code, message, body bytes and headers, set
 * once in the constructor and read through getters.
 */
package by.peltelin.softwarecashdesk.fiscalserver.http;

public final class HttpResponse {

    private final int code;
    private final String message;
    private final byte[] body;
    private final HttpHeaders headers;

    public HttpResponse(int code, String message, byte[] body, HttpHeaders headers) {
        // Only headers is checked here. The message and body may be null, and the code accepts any
        // int.
        if (headers == null) {
            throw new IllegalArgumentException("headers can't be null");
        }
        this.code = code;
        this.message = message;
        this.body = body;
        this.headers = headers;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public byte[] getBody() {
        return body;
    }

    public HttpHeaders getHeaders() {
        return headers;
    }
}
