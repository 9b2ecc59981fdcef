package by.peltelin.crypto.avcj.bake.bpace;

/**
 * Сообщение M3 протокола BPACE (B -> A): точка Vb и имитовставка Tb.
 */
public class MsgM3 {
    private final byte[] VbX;
    private final byte[] VbY;
    private final byte[] Tb;

    public MsgM3(byte[] VbX, byte[] VbY, byte[] Tb) {
        this.VbX = VbX;
        this.VbY = VbY;
        this.Tb = Tb;
    }

    public byte[] getVbX() {
        return VbX;
    }

    public byte[] getVbY() {
        return VbY;
    }

    public byte[] getTb() {
        return Tb;
    }
}
