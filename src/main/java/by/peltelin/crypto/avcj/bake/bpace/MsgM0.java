package by.peltelin.crypto.avcj.bake.bpace;

/**
 * Сообщение M0 протокола BPACE (A -> B): приветствие стороны A.
 */
public class MsgM0 {
    private final byte[] helloA;

    public MsgM0(byte[] helloA) {
        this.helloA = helloA;
    }

    public byte[] getHelloA() {
        return helloA;
    }
}
