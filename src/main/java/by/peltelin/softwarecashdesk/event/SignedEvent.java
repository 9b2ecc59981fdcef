/*
 * Pairs a device event with a signature made of a type, a value and a certificate string. The
 * constructor copies each field of the source event through its getters, so the new object keeps
 * no reference to the source event itself.
 */
package by.peltelin.softwarecashdesk.event;

public class SignedEvent extends DeviceEvent {
    private final Signature signature;

    public SignedEvent(DeviceEvent source, Signature signature) {
        super(source.getTokenSerial(), source.getCashRegisterId(), source.getDate(), source.getCode(),
                source.getParameter(), source.getAttachment());
        this.signature = signature;
    }

    public Signature getSignature() {
        return signature;
    }

    /**
     * Plain holder of the three signature strings; none of them is checked for null.
     */
    public static class Signature {
        private final String type;
        private final String value;
        private final String certificate;

        public Signature(String type, String value, String certificate) {
            this.type = type;
            this.value = value;
            this.certificate = certificate;
        }

        public String getType() {
            return type;
        }

        public String getValue() {
            return value;
        }

        public String getCertificate() {
            return certificate;
        }
    }
}
