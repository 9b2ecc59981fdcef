package by.peltelin.fiscal.hidapi.token;

/**
 * Raw bytes of a token request.
 */
class BytePacket implements IPacket {
    private final byte[] array;

    BytePacket(byte[] array) {
        this.array = array;
    }

    public byte[] getArray() {
        return array;
    }
}
