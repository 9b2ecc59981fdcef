package by.peltelin.crypto.avcj.bake.bpace;

/**
 * Сообщение M2 протокола BPACE (A -> B): Ya и точка Va.
 */
public class MsgM2 {
    private final byte[] Ya;
    private final byte[] VaX;
    private final byte[] VaY;

    public MsgM2(byte[] Ya, byte[] VaX, byte[] VaY) {
        this.Ya = Ya;
        this.VaX = VaX;
        this.VaY = VaY;
    }

    public byte[] getYa() {
        return Ya;
    }

    public byte[] getVaX() {
        return VaX;
    }

    public byte[] getVaY() {
        return VaY;
    }
}
