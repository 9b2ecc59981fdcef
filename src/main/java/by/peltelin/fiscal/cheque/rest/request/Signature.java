/*
 * Signature bean holding a SignatureType, a value string and a certificate string. All stay null
 * until set, and documents, events and time sync messages share the type.
 */
package by.peltelin.fiscal.cheque.rest.request;

public class Signature {

    private SignatureType type;
    private String value;
    private String certificate;

    public SignatureType getType() {
        return type;
    }

    public void setType(SignatureType type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getCertificate() {
        return certificate;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }
}
