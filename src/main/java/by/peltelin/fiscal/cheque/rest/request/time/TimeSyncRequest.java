/*
 * Immutable time sync request: a serial number plus a nested Content that holds a type, a body and
 * a Signature. All values are fixed by constructors and only readable through getters.
 */
package by.peltelin.fiscal.cheque.rest.request.time;

import by.peltelin.fiscal.cheque.rest.request.Signature;

/**
 * Запрос синхронизации времени токена с сервером.
 */
public class TimeSyncRequest {

    private final String serialNumber;
    private final Content content;

    public TimeSyncRequest(String serialNumber, Content content) {
        this.serialNumber = serialNumber;
        this.content = content;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public Content getContent() {
        return content;
    }

    /**
     * Static nested class, so a Content is built first on its own and then handed to the
     * TimeSyncRequest constructor.
     */
    public static class Content {

        private final String type;
        private final String body;
        private final Signature signature;

        public Content(String type, String body, Signature signature) {
            this.type = type;
            this.body = body;
            this.signature = signature;
        }

        public String getType() {
            return type;
        }

        public String getBody() {
            return body;
        }

        public Signature getSignature() {
            return signature;
        }
    }
}
