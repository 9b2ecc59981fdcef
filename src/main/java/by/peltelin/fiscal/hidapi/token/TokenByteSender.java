/*
 * Wraps another byte sender and checks each reply's two-byte header, returning only the payload.
 */
package by.peltelin.fiscal.hidapi.token;

import by.peltelin.fiscal.hidapi.shared.DeviceNotConnectedException;

import java.io.IOException;

class TokenByteSender implements IPacketSender<BytePacket> {
    private static final int AV_PACKET_SIZE = 2;
    private final IPacketSender<BytePacket> packetSender;

    public TokenByteSender(IPacketSender<BytePacket> top) {
        this.packetSender = top;
    }

    @Override
    public byte[] send(BytePacket packet) throws IOException, DeviceNotConnectedException, FiscalTokenException {
        // Byte 1 is the status and byte 0 is not checked. For example, reply {x, 0, 7, 9} yields
        // {7, 9}, {x, 5} throws FiscalTokenException(5), and a reply under two bytes throws
        // IOException.
        byte[] read = packetSender.send(packet);
        if (read.length < AV_PACKET_SIZE) {
            throw new IOException("Invalid response length");
        }
        int status = read[1];
        if (status != 0) {
            throw new FiscalTokenException(status);
        }
        byte[] payload = new byte[read.length - AV_PACKET_SIZE];
        System.arraycopy(read, AV_PACKET_SIZE, payload, 0, payload.length);
        return payload;
    }
}
