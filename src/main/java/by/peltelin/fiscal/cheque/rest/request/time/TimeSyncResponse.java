/*
 * Bean for the time sync response: a numeric status code, status text, a body and a Signature,
 * each filled through setters.
 */
package by.peltelin.fiscal.cheque.rest.request.time;

import by.peltelin.fiscal.cheque.rest.request.Signature;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Ответ сервера на синхронизацию времени: подписанный сервером документ для токена.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TimeSyncResponse {

    /**
     * statusCode stays 0 if the JSON omits it. Properties this class lacks are skipped instead of
     * failing, because of ignoreUnknown.
     */
    private int statusCode;
    private String status;
    private String body;
    private Signature signature;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Signature getSignature() {
        return signature;
    }

    public void setSignature(Signature signature) {
        this.signature = signature;
    }
}
