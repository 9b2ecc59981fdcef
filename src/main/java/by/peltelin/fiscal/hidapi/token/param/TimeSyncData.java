/*
 * Pairs a document byte array with its sign byte array and returns both references unchanged.
 */
package by.peltelin.fiscal.hidapi.token.param;

public class TimeSyncData {
    private final byte[] document;
    private final byte[] sign;

    public TimeSyncData(byte[] document, byte[] sign) {
        this.document = document;
        this.sign = sign;
    }

    public byte[] getDocument() {
        return document;
    }

    public byte[] getSign() {
        return sign;
    }
}
