package by.peltelin.fiscal.cheque.rest.request;

/**
 * Фискальный документ токена для сервера: тело (Base64 документа токена) и его подпись.
 */
public abstract class BasicCashDoc {

    private String body;
    private Signature signature;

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
