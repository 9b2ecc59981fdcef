// Stand-in for the fiscal token's USB HID interface: takes the raw 64-byte U2F-HID output reports of channel 0x00000100
// (command 0xC0 in the first frame, 2-byte big-endian length, 57 payload bytes, then 59 per continuation frame),
// hands the whole request to the token, and gives its reply back as 64-byte input reports in the same framing.
package stubs.token;

import by.peltelin.fiscal.hidapi.shared.DeviceNotConnectedException;
import by.peltelin.fiscal.hidapi.shared.DeviceTimeoutException;
import by.peltelin.fiscal.hidapi.shared.HidDevice;
import by.peltelin.fiscal.hidapi.shared.HidDeviceInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

final class StandInHidDevice extends HidDevice {
    private static final int REPORT = 64;
    private static final int CHANNEL = 0x100;
    private static final int TOKEN_COMMAND = 0xC0;
    /** U2F-HID error answer: invalid command (1) or invalid sequence (4). */
    private static final int ERROR = 0xBF;
    private static final int FIRST_HEADER = 7;
    private static final int NEXT_HEADER = 5;

    private final StandInToken token;
    private final HidDeviceInfo info;
    private final Deque<byte[]> input = new ArrayDeque<>();
    private ByteArrayOutputStream request;
    private int length;
    private int timeout = 1000;
    private boolean closed;

    StandInHidDevice(StandInToken token, HidDeviceInfo info) {
        this.token = token;
        this.info = info;
    }

    @Override
    public HidDeviceInfo getHidDeviceInfo() {
        return info;
    }

    @Override
    public synchronized int write(byte[] report) throws IOException, DeviceNotConnectedException {
        checkOpen();
        if (report.length > REPORT || report.length < NEXT_HEADER || be(report, 0, 4) != CHANNEL) {
            throw new IOException("Invalid output report");
        }
        if (request == null) {
            if (report.length < FIRST_HEADER || (report[4] & 0xFF) != TOKEN_COMMAND) {
                answer(ERROR, new byte[]{1});
                return report.length;
            }
            request = new ByteArrayOutputStream();
            length = be(report, 5, 2);
            take(report, FIRST_HEADER);
        } else {
            take(report, NEXT_HEADER);
        }
        if (request.size() == length) {
            byte[] whole = request.toByteArray();
            request = null;
            answer(TOKEN_COMMAND, token.execute(whole));
        }
        return report.length;
    }

    private void take(byte[] report, int header) {
        request.write(report, header, Math.min(length - request.size(), report.length - header));
    }

    /** Splits the reply into zero-padded input reports. */
    private void answer(int command, byte[] reply) {
        byte[] frame = Arrays.copyOf(new byte[]{0, 0, 1, 0, (byte) command, (byte) (reply.length >> 8), (byte) reply.length}, REPORT);
        int pos = Math.min(reply.length, REPORT - FIRST_HEADER);
        System.arraycopy(reply, 0, frame, FIRST_HEADER, pos);
        input.add(frame);
        for (int seq = 0; pos < reply.length; seq++) {
            frame = Arrays.copyOf(new byte[]{0, 0, 1, 0, (byte) seq}, REPORT);
            int n = Math.min(reply.length - pos, REPORT - NEXT_HEADER);
            System.arraycopy(reply, pos, frame, NEXT_HEADER, n);
            input.add(frame);
            pos += n;
        }
    }

    /** The reply is ready as soon as the request is complete: with nothing queued, nothing will come. */
    @Override
    public synchronized byte[] read() throws IOException, DeviceNotConnectedException {
        checkOpen();
        if (input.isEmpty()) {
            throw new DeviceTimeoutException("No input report within " + timeout + " ms");
        }
        return input.poll();
    }

    private void checkOpen() throws DeviceNotConnectedException {
        if (closed) {
            throw new DeviceNotConnectedException("Device is closed");
        }
    }

    @Override
    public synchronized void close() {
        closed = true;
        input.clear();
    }

    @Override
    public int getTimeout() {
        return timeout;
    }

    @Override
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    private static int be(byte[] b, int off, int n) {
        return (int) Wire.be(b, off, n);
    }
}
