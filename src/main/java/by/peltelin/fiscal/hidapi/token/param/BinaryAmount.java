/*
 * Holds a currency and a value as raw byte arrays, set once by the constructor and returned as the
 * same references.
 */
package by.peltelin.fiscal.hidapi.token.param;

public class BinaryAmount {
    private final byte[] currency;
    private final byte[] value;

    public BinaryAmount(byte[] currency, byte[] value) {
        this.currency = currency;
        this.value = value;
    }

    public byte[] getCurrency() {
        return currency;
    }

    public byte[] getValue() {
        return value;
    }
}
