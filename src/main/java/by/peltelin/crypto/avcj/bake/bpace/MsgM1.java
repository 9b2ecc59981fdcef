package by.peltelin.crypto.avcj.bake.bpace;

/**
 * Сообщение M1 протокола BPACE (B -> A): приветствие стороны B и Yb.
 */
public class MsgM1 {
    private final byte[] helloB;
    private final byte[] Yb;

    public MsgM1(byte[] helloB, byte[] Yb) {
        this.helloB = helloB;
        this.Yb = Yb;
    }

    public byte[] getHelloB() {
        return helloB;
    }

    public byte[] getYb() {
        return Yb;
    }
}
