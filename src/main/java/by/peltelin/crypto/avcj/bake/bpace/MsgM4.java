package by.peltelin.crypto.avcj.bake.bpace;

/**
 * Сообщение M4 протокола BPACE (A -> B): имитовставка Ta.
 */
public class MsgM4 {
    private final byte[] Ta;

    public MsgM4(byte[] Ta) {
        this.Ta = Ta;
    }

    public byte[] getTa() {
        return Ta;
    }
}
