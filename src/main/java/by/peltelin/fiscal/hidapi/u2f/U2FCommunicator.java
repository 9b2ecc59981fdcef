/*
 * Splits a command payload into 64-byte U2F HID packets on one channel and rebuilds replies from
 * such packets, using a HidDevice for the transfers. write sends an initialization packet
 * (channel, command, total length and up to 57 payload bytes), then continuation packets (channel,
 * sequence byte and up to 59 bytes each). read pulls packets until the declared length is
 * collected. It checks the channel on every packet and the command on the first.
 */
package by.peltelin.fiscal.hidapi.u2f;

import by.peltelin.fiscal.hidapi.shared.DeviceNotConnectedException;
import by.peltelin.fiscal.hidapi.shared.HidDevice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class U2FCommunicator {
    /**
     * Chosen once at class load from the u2f.debug system property, compared case-insensitively
     * with "true"; changing the property later has no effect.
     */
    private static final Debug DEBUGGER;

    static {
        boolean debug = "true".equalsIgnoreCase(System.getProperty("u2f.debug", "false"));
        DEBUGGER = debug ? new ConsoleDebug() : new EmptyDebug();
    }

    /**
     * The first packet has a 7-byte header (4-byte channel, 1-byte command, 2-byte length); each
     * continuation packet has a 5-byte header (4-byte channel, 1-byte sequence).
     */
    private static final int PACKET_LEN = 64;
    private static final int FIRST_PACKET_HEADER_LEN = 7;
    private static final int CONTINUATION_PACKET_HEADER_LEN = 5;

    /**
     * Payload room per packet: 64 - 7 = 57 bytes in the first packet, 64 - 5 = 59 in each
     * continuation.
     */
    private static final int FIRST_PACKET_PAYLOAD_LEN = PACKET_LEN - FIRST_PACKET_HEADER_LEN;
    private static final int CONTINUATION_PACKET_PAYLOAD_LEN = PACKET_LEN - CONTINUATION_PACKET_HEADER_LEN;

    private final HidDevice device;
    private final int channel;

    public U2FCommunicator(int channel, HidDevice device) {
        this.channel = channel;
        this.device = device;
    }

    /**
     * Returns the sum of the counts device.write reports for all packets, or the first negative
     * result as is, and stops sending at that point. Packets are not padded: a 100-byte payload
     * goes out as one 64-byte packet (7 + 57) and one 48-byte packet (5 + 43).
     */
    public int write(int command, byte[] payload) throws IOException, DeviceNotConnectedException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(intToBytes(channel));
        baos.write(command);
        // The header carries the total payload length in two big-endian bytes, even when the
        // payload spans several packets; the reader uses it to know when to stop.
        baos.write(shortToBytes((short) payload.length));

        int written = -1;
        if (payload.length > FIRST_PACKET_PAYLOAD_LEN) {
            byte[] first = new byte[FIRST_PACKET_PAYLOAD_LEN];
            byte[] rest = new byte[payload.length - first.length];

            System.arraycopy(payload, 0, first, 0, first.length);
            System.arraycopy(payload, first.length, rest, 0, rest.length);

            baos.write(first);

            int result = send(baos.toByteArray());
            if (result < 0) {
                return result;
            }
            written = result;

            byte[][] chunks = split(rest, CONTINUATION_PACKET_PAYLOAD_LEN);
            for (int i = 0; i < chunks.length; i++) {
                baos = new ByteArrayOutputStream();
                baos.write(intToBytes(channel));
                // Continuation sequence numbers start at 0; write(int) keeps only the low eight
                // bits.
                baos.write(i);
                baos.write(chunks[i]);
                result = send(baos.toByteArray());
                if (result < 0) {
                    return result;
                }
                written += result;
            }
        } else {
            baos.write(payload);
            written = send(baos.toByteArray());
        }

        return written;
    }

    private int send(byte[] data) throws IOException, DeviceNotConnectedException {
        debug("write next packet: ", data);
        return device.write(data);
    }

    private void debug(String msg, byte[] data) {
        DEBUGGER.debug(msg, data);
    }

    /**
     * Reads as many packets as the declared length needs. cmd must equal the first packet's
     * command byte read as unsigned 0 to 255, or IOException is thrown.
     */
    public byte[] read(int cmd) throws IOException, DeviceNotConnectedException {
        return readAll(cmd);
    }

    private byte[] readAll(int cmd) throws IOException, DeviceNotConnectedException {
        byte[] data;
        byte[] payload;
        int counter = 0;
        int length = 0;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        while (true) {
            // A null packet aborts the whole reply; bytes gathered so far are discarded.
            data = device.read();
            if (data == null) {
                throw new IOException("Read failed. No data received");
            }

            debug("read packet [" + counter + "] ", data);

            payload = null;
            byte[] channelArray = new byte[4];
            switch (counter) {
                case 0:
                    if (data.length < FIRST_PACKET_HEADER_LEN) {
                        throw new IOException("Invalid packet received");
                    }

                    byte[] commandArray = new byte[1];
                    byte[] lenArray = new byte[2];

                    System.arraycopy(data, 0, channelArray, 0, channelArray.length);
                    System.arraycopy(data, channelArray.length, commandArray, 0, commandArray.length);
                    System.arraycopy(data, channelArray.length + commandArray.length, lenArray, 0, lenArray.length);

                    int channel = bytesToInt(channelArray);
                    int command = bytesToInt(commandArray, commandArray.length);
                    // length starts as the declared total (header bytes 00 64 give 100) and then
                    // counts down the bytes still missing.
                    length = bytesToInt(lenArray, lenArray.length);

                    if (channel != this.channel) {
                        throw new IOException("Unexpected channel \"" + channel + "\" received");
                    }

                    if (cmd != command) {
                        throw new IOException("Invalid command \"" + command + "\" received");
                    }

                    // Takes at most 57 bytes, fewer when the payload is shorter, so padding after
                    // it in the report is ignored.
                    payload = new byte[Math.min(FIRST_PACKET_PAYLOAD_LEN, length)];
                    System.arraycopy(data, FIRST_PACKET_HEADER_LEN, payload, 0, payload.length);
                    break;
                default:
                    if (data.length < CONTINUATION_PACKET_HEADER_LEN) {
                        throw new IOException("Invalid continuation packet received");
                    }

                    System.arraycopy(data, 0, channelArray, 0, channelArray.length);
                    channel = bytesToInt(channelArray);
                    if (channel != this.channel) {
                        throw new IOException("Unexpected channel \"" + channel + "\" received");
                    }
                    // Here length is the remaining count: for a 100-byte reply the first packet
                    // gives 57 and this one min(59, 43) = 43.
                    payload = new byte[Math.min(CONTINUATION_PACKET_PAYLOAD_LEN, length)];
                    System.arraycopy(data, CONTINUATION_PACKET_HEADER_LEN, payload, 0, payload.length);
                    break;
            }

            baos.write(payload);
            length -= payload.length;
            if (length == 0) {
                break;
            } else if (length < 0) {
                throw new IOException("Corrupted packet sequence");
            }

            counter++;
        }

        return baos.toByteArray();
    }

    private final int bytesToInt(byte[] bytes) {
        return bytesToInt(bytes, 4);
    }

    /**
     * Builds a big-endian value from the first length bytes; a length above 4 throws.
     */
    private final int bytesToInt(byte[] bytes, int length) {
        int val = 0;

        if (length > 4) {
            throw new RuntimeException("Too big to fit in int");
        }

        for (int i = 0; i < length; i++) {
            val = val << 8;
            val = val | (bytes[i] & 0xFF);
        }

        return val;
    }

    private final byte[] shortToBytes(short x) {
        return ByteBuffer.allocate(2).putShort(x).array();
    }

    private final byte[] intToBytes(final int i) {
        return new byte[]{(byte) (i >>> 24), (byte) (i >>> 16), (byte) (i >>> 8), (byte) i};
    }

    /**
     * chunks is the chunk size, not a count. With size 59, 130 bytes give ceil(130/59) = 3 arrays
     * of 59, 59 and 12; 118 bytes give two full arrays and no tail.
     */
    private final byte[][] split(byte[] data, int chunks) {
        byte[][] dest;

        int length = data.length;
        int len = (length + chunks - 1) / chunks;
        dest = new byte[len][];

        int startIndex = 0;
        int stopIndex = 0;
        int destIndex = 0;

        while (startIndex + chunks <= length) {
            stopIndex += chunks;
            dest[destIndex++] = Arrays.copyOfRange(data, startIndex, stopIndex);
            startIndex += chunks;
        }

        if (stopIndex < length) {
            dest[destIndex] = Arrays.copyOfRange(data, stopIndex, length);
        }

        return dest;
    }

    private static abstract class Debug {
        abstract void debug(String msg, byte[] data);
    }

    private static class ConsoleDebug extends Debug {

        @Override
        void debug(String msg, byte[] data) {
            // Prints the message, then each byte as two uppercase hex digits and a space, then a
            // newline.
            System.out.printf(msg);
            for (int i = 0; i < data.length; i++) {
                System.out.printf("%02X ", data[i]);
            }
            System.out.println();
        }
    }

    private static class EmptyDebug extends Debug {
        @Override
        void debug(String msg, byte[] data) {
            // debug output is disabled
        }
    }
}
