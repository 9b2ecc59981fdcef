/*
 * Pairs a payload with its content type. The byte array reference is kept and returned as is, so
 * later changes to it show through getContent.
 */
package by.peltelin.softwarecashdesk.fiscalserver.http;

public final class HttpRequestBody {
    private final String contentType;
    private final byte[] content;

    public HttpRequestBody(String contentType, byte[] content) {
        this.contentType = contentType;
        this.content = content;
    }

    public String getContentType() {
        return contentType;
    }

    public byte[] getContent() {
        return content;
    }
}
