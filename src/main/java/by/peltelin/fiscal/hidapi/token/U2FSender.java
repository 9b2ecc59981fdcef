/*
 * Sends byte packets to a HID device through U2FCommunicator, writing with one fixed command code
 * and reading the reply for the same code.
 */
package by.peltelin.fiscal.hidapi.token;

import by.peltelin.fiscal.hidapi.shared.DeviceNotConnectedException;
import by.peltelin.fiscal.hidapi.shared.HidDevice;
import by.peltelin.fiscal.hidapi.u2f.U2FCommunicator;

import java.io.IOException;

/**
 * Implementation uses {@link U2FCommunicator} to communicate with the token
 * over U2F HID protocol.
 */
class U2FSender implements IPacketSender<BytePacket> {
    public static final int cmdPing = 0x81;
    public static final int cmdToken = 0xc0;
    /**
     * Channel passed to U2FCommunicator; enrollChannel always returns it.
     */
    private static final int DEFAULT_CHANNEL = 256;
    private final HidDevice device;
    private final int command;
    private U2FCommunicator u2f;

    public U2FSender(HidDevice device) {
        this(device, cmdToken);
    }

    public U2FSender(HidDevice device, int command) {
        this.device = device;
        this.command = command;
    }

    private int enrollChannel() {
        return DEFAULT_CHANNEL;
    }

    /**
     * Created on the first send and reused for all later ones, so every exchange of this sender
     * uses one communicator and channel.
     */
    private U2FCommunicator getU2f() {
        if (u2f == null) {
            u2f = new U2FCommunicator(enrollChannel(), device);
        }
        return u2f;
    }

    @Override
    public byte[] send(BytePacket data) throws IOException, DeviceNotConnectedException {
        U2FCommunicator u2f = getU2f();
        writeAndCheck(u2f, command, data.getArray());
        return u2f.read(command);
    }

    /**
     * A negative write count is treated as failure and raised as IOException before any read is
     * tried.
     */
    private int writeAndCheck(U2FCommunicator communicator, int command, byte[] packet) throws IOException, DeviceNotConnectedException {
        int written = communicator.write(command, packet);
        if (written < 0) {
            throw new IOException("Error sending data to the device");
        }
        return written;
    }
}
