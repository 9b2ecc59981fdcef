/*
 * Pairs a BinaryAmount with byte arrays for a corrections count and a corrections sum. All three
 * are final references fixed by the constructor and handed back unchanged by the getters.
 */
package by.peltelin.fiscal.hidapi.token.param;

public class CancellationParam {
    private final BinaryAmount amount;
    private final byte[] correctionsCount;
    private final byte[] correctionsSum;

    public CancellationParam(BinaryAmount amount, byte[] correctionsCount, byte[] correctionsSum) {
        this.amount = amount;
        this.correctionsCount = correctionsCount;
        this.correctionsSum = correctionsSum;
    }

    public BinaryAmount getAmount() {
        return amount;
    }

    public byte[] getCorrectionsCount() {
        return correctionsCount;
    }

    public byte[] getCorrectionsSum() {
        return correctionsSum;
    }
}
