/*
 * Bean for the server's ticket: a numeric status code, status text, a body and a Signature, each
 * filled through setters.
 */
package by.peltelin.fiscal.cheque.rest.response;

import by.peltelin.fiscal.cheque.rest.request.Signature;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Квитанция сервера на фискальный документ: статус (0x9000 - принят) и подписанное сервером тело для токена.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Ticket {

    /**
     * An int, so 0x9000 arrives as 36864. A missing value leaves 0, and unknown JSON properties
     * are ignored.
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
