/*
 * Wraps an already opened libusb handle as a HidDevice. It moves raw packets by bulk transfer out
 * on endpoint 0x01 and in on 0x81, with a configurable timeout. All public methods are
 * synchronized, so transfers, close and timeout changes don't interleave. Interface 0 is claimed
 * on the first transfer and released on close. IO errors become DeviceNotConnectedException,
 * timeouts DeviceTimeoutException, and other libusb failures IOException.
 */
package by.peltelin.fiscal.usb;

import by.peltelin.fiscal.hidapi.shared.DeviceNotConnectedException;
import by.peltelin.fiscal.hidapi.shared.DeviceTimeoutException;
import by.peltelin.fiscal.hidapi.shared.HidDevice;
import by.peltelin.fiscal.hidapi.shared.HidDeviceInfo;

import com.sun.jna.Pointer;

import java.io.IOException;
import java.util.Arrays;

public class USBDevice extends HidDevice {

    private static final int ENDPOINT_IN = 0x81;
    private static final int ENDPOINT_OUT = 0x01;

    private final HidDeviceInfo info;

    private Pointer handle;
    private int timeout = 1000;
    /**
     * Starts true because the handle given to the constructor is already open; close sets it
     * false, after which read and write throw DeviceNotConnectedException.
     */
    private boolean opened = true;
    private boolean claimed;

    public USBDevice(HidDeviceInfo info, Pointer handle) {
        this.info = info;
        this.handle = handle;
    }

    @Override
    public synchronized HidDeviceInfo getHidDeviceInfo() {
        return info;
    }

    @Override
    public synchronized int write(byte[] data) throws IOException, DeviceNotConnectedException {
        if (!opened) {
            throw new DeviceNotConnectedException("device not open");
        }

        try {
            claim();
            return USBNative.bulkTransfer(handle, ENDPOINT_OUT, data, 0, data.length, timeout);
        } catch (USBException e) {
            if (USBExceptionCode.LIBUSB_ERROR_IO.equals(e.getCode())) {
                throw new DeviceNotConnectedException("Write operation can't be done", e);
            } else if (USBExceptionCode.LIBUSB_ERROR_TIMEOUT.equals(e.getCode())) {
                throw new DeviceTimeoutException("Write operation timed out");
            }

            throw new IOException("Write operation can't be done", e);
        }
    }

    @Override
    public synchronized byte[] read() throws IOException, DeviceNotConnectedException {
        if (!opened) {
            throw new DeviceNotConnectedException("device not open");
        }

        try {
            claim();

            // At most 64 bytes per read, one packet; copyOf trims to what arrived, so a 48-byte
            // transfer returns a 48-byte array.
            byte[] buff = new byte[64];
            int transferred = USBNative.bulkTransfer(handle, ENDPOINT_IN, buff, 0, buff.length, timeout);

            return Arrays.copyOf(buff, transferred);
        } catch (USBException e) {
            if (USBExceptionCode.LIBUSB_ERROR_IO.equals(e.getCode())) {
                throw new DeviceNotConnectedException("Read operation can't be done", e);
            } else if (USBExceptionCode.LIBUSB_ERROR_TIMEOUT.equals(e.getCode())) {
                throw new DeviceTimeoutException("Read operation timed out");
            }

            throw new IOException("Read operation can't be done", e);
        }
    }

    @Override
    public synchronized void close() {
        if (opened) {
            if (handle != null) {
                // Release happens only after a successful claim; a failure is printed and the
                // handle is still closed.
                if (claimed) {
                    try {
                        USBNative.releaseInterface(handle, 0);
                    } catch (USBException ignore) {
                        ignore.printStackTrace();
                    }
                }

                USBNative.closeDevice(handle);
                handle = null;
            }

            // After the first call opened is false and handle null, so repeated close calls do
            // nothing.
            opened  = false;
        }
    }

    @Override
    public synchronized int getTimeout() {
        return this.timeout;
    }

    @Override
    public synchronized void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * claimed is set only after claimInterface succeeds, so a failed claim is retried on the next
     * transfer.
     */
    private void claim() throws USBException, IOException {
        if (!claimed) {
            USBNative.claimInterface(handle, 0);
            claimed = true;
        }
    }
}
