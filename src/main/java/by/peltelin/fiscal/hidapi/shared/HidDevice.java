package by.peltelin.fiscal.hidapi.shared;

import java.io.IOException;

/**
 * Synchronous HID transport of raw reports (64 bytes for the token).
 */
public abstract class HidDevice {

    public abstract HidDeviceInfo getHidDeviceInfo();

    /**
     * Writes one output report.
     *
     * @return number of bytes written
     */
    public abstract int write(byte[] report) throws IOException, DeviceNotConnectedException;

    /**
     * Reads one input report, waiting at most {@link #getTimeout()} ms.
     *
     * @throws DeviceTimeoutException if no report arrived in time
     */
    public abstract byte[] read() throws IOException, DeviceNotConnectedException;

    public abstract void close();

    public abstract int getTimeout();

    public abstract void setTimeout(int timeout);
}
