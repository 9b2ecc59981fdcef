/*
 * Assembles each request from the HID reports passed to write, using the big-endian length in the
 * first report, and gets its reply either from the script or, for command byte 52, from a fixed
 * answer. The reply is cut into 64-byte frames that queue stores in replies, and read hands them
 * back one at a time. frames and requests keep all traffic for assertions; read throws
 * DeviceTimeoutException once the queue is empty.
 */
package by.peltelin.fiscal.hidapi.token;

import by.peltelin.fiscal.hidapi.shared.DeviceTimeoutException;
import by.peltelin.fiscal.hidapi.shared.HidDevice;
import by.peltelin.fiscal.hidapi.shared.HidDeviceInfo;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.function.Function;

/**
 * Token double at the HID report level: reassembles each U2F request and answers it
 * with the reply (x|status|payload) the script gives, split into 64-byte frames.
 */
public class ScriptedHidDevice extends HidDevice {
    /**
     * Every report given to write, in the order received, continuation reports included.
     */
    public final List<byte[]> frames = new ArrayList<>();
    /**
     * Each fully assembled request; index 1 is the command byte that scripts and tests switch on.
     */
    public final List<byte[]> requests = new ArrayList<>();
    private final Function<byte[], byte[]> script;
    private final Deque<byte[]> replies = new ArrayDeque<>();
    /**
     * Non-null only while a request is still incomplete; null means the next write starts a new
     * request.
     */
    private ByteArrayOutputStream request;
    /**
     * Body length from bytes 5 and 6 of the first report, high byte first.
     */
    private int expected;

    public ScriptedHidDevice(Function<byte[], byte[]> script) {
        this.script = script;
    }

    /** Successful reply with the given payload parts. */
    public static byte[] ok(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Writes byte 1, then status 0, then the parts one after another; ok() with no parts gives
        // just {1, 0}.
        out.write(1);
        out.write(0);
        for (byte[] part : parts) {
            out.writeBytes(part);
        }
        return out.toByteArray();
    }

    public static byte[] blob(byte[] data) {
        // Puts the length in front as two little-endian bytes: a 300-byte array gets 0x2C, 0x01
        // and a 302-byte result. copyOf has already zero-filled the tail that arraycopy then fills
        // with data.
        byte[] out = Arrays.copyOf(new byte[]{(byte) data.length, (byte) (data.length >> 8)}, data.length + 2);
        System.arraycopy(data, 0, out, 2, data.length);
        return out;
    }

    /** Content of a recorded request after version, command and the 4-byte session id. */
    public static byte[] content(byte[] request) {
        // A request shorter than six bytes makes copyOfRange throw.
        return Arrays.copyOfRange(request, 6, request.length);
    }

    @Override
    public int write(byte[] report) {
        frames.add(report);
        // Continuation reports carry body bytes from offset 5; the first report carries them from
        // offset 7, after the two length bytes.
        int offset = 5;
        if (request == null) {
            request = new ByteArrayOutputStream();
            expected = (report[5] & 0xFF) << 8 | report[6] & 0xFF;
            offset = 7;
        }
        // Copies no more than the bytes still missing, so zero padding in the last report is
        // dropped: a 70-byte request takes 57 bytes from the first report and 13 from the second.
        request.write(report, offset, Math.min(report.length - offset, expected - request.size()));
        if (request.size() == expected) {
            byte[] done = request.toByteArray();
            // Cleared before queuing the reply so that the next write opens a new request.
            request = null;
            requests.add(done);
            // Command byte 52 always gets the fixed reply ok({4, 0, 0, 0, 9}) and never reaches
            // the script, though it is still recorded in requests.
            queue(done[1] == 52 ? ok(new byte[]{4, 0, 0, 0, 9}) : script.apply(done));
        }
        return report.length;
    }

    private void queue(byte[] reply) {
        int pos = 0;
        // seq -1 marks the first frame, so the loop runs at least once even for an empty reply. A
        // 130-byte reply becomes a first frame with 57 bytes, then seq 0 with 59 bytes and seq 1
        // with 14.
        for (int seq = -1; seq < 0 || pos < reply.length; seq++) {
            byte[] frame = new byte[64];
            frame[2] = 1;
            int header = seq < 0 ? 7 : 5;
            if (seq < 0) {
                // The first frame has 0xC0 in byte 4 and the reply length, high byte first, in
                // bytes 5 and 6; later frames put the sequence number in byte 4.
                frame[4] = (byte) 0xC0;
                frame[5] = (byte) (reply.length >> 8);
                frame[6] = (byte) reply.length;
            } else {
                frame[4] = (byte) seq;
            }
            int n = Math.min(64 - header, reply.length - pos);
            System.arraycopy(reply, pos, frame, header, n);
            pos += n;
            replies.add(frame);
        }
    }

    @Override
    public byte[] read() throws DeviceTimeoutException {
        // Each request queues its whole reply at once, so an empty queue means there is no reply
        // left to read, not a reply that is still on its way.
        if (replies.isEmpty()) {
            throw new DeviceTimeoutException("no reply");
        }
        return replies.poll();
    }

    @Override
    public HidDeviceInfo getHidDeviceInfo() {
        return new HidDeviceInfo();
    }

    @Override
    public void close() {
    }

    @Override
    public int getTimeout() {
        return 1000;
    }

    /**
     * The timeout is ignored, so getTimeout always reports 1000.
     */
    @Override
    public void setTimeout(int timeout) {
    }
}
