/*
 * Holds a signature and counter set once in the constructor; the array is stored as passed, not
 * copied.
 */
package by.peltelin.fiscal.hidapi.token;

public class SignResult {

    private final byte[] sign;
    private final long counter;

    public SignResult(byte[] sign, long counter) {
        this.sign = sign;
        this.counter = counter;
    }

    public byte[] getSign() {
        return sign;
    }

    public long getCounter() {
        return counter;
    }
}
