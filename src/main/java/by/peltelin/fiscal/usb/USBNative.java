/*
 * Loads libusb-1.0 through JNA and exposes static wrappers for listing devices, reading
 * descriptors, opening and closing handles, claiming interfaces and bulk transfers. openLibrary
 * must run first, because it sets the shared lib field that every other method dereferences. Each
 * call to openLibrary returns a new libusb context. Most wrappers pass their return code through
 * check, so negative results become USBException and non-negative ones, such as counts and
 * lengths, are returned to the caller.
 */
package by.peltelin.fiscal.usb;

import by.peltelin.fiscal.usb.jna.libusb_device_descriptor;

import com.sun.jna.Library;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.nio.charset.StandardCharsets;

/**
 * JNA binding to the system libusb-1.0. Negative return codes are thrown as {@link USBException}.
 */
final class USBNative {
    /**
     * getStringDescriptionAscii passes this as the maximum length, so at most this many bytes of a
     * string descriptor are written into the buffer.
     */
    private static final int STRING_DESCRIPTOR_LEN = 256;

    /**
     * Method names match the C symbols, which is how JNA binds each method. Parameters use Pointer
     * and reference types for the C pointers and out-parameters.
     */
    private interface LibUsb extends Library {
        int libusb_init(PointerByReference ctx);

        NativeLong libusb_get_device_list(Pointer ctx, PointerByReference list);

        void libusb_free_device_list(Pointer list, int unrefDevices);

        int libusb_get_device_descriptor(Pointer dev, libusb_device_descriptor desc);

        int libusb_open(Pointer dev, PointerByReference handle);

        void libusb_close(Pointer handle);

        int libusb_get_string_descriptor_ascii(Pointer handle, byte index, byte[] data, int length);

        int libusb_set_auto_detach_kernel_driver(Pointer handle, int enable);

        int libusb_claim_interface(Pointer handle, int iface);

        int libusb_release_interface(Pointer handle, int iface);

        int libusb_bulk_transfer(Pointer handle, byte endpoint, Pointer data, int length, IntByReference transferred, int timeout);
    }

    /**
     * Set once under the class lock in openLibrary. The other methods read it directly, so they
     * throw NullPointerException if called before openLibrary has succeeded.
     */
    private static LibUsb lib;

    private USBNative() {
    }

    static synchronized Pointer openLibrary() throws USBException {
        if (lib == null) {
            try {
                // A missing shared library shows up as UnsatisfiedLinkError. It is rethrown as a
                // checked USBException with LIBUSB_ERROR_NOT_FOUND, so callers handle it like any
                // other libusb failure.
                lib = Native.load("usb-1.0", LibUsb.class);
            } catch (UnsatisfiedLinkError e) {
                throw new USBException(USBExceptionCode.LIBUSB_ERROR_NOT_FOUND, "libusb-1.0 not loaded: " + e.getMessage());
            }
        }
        // libusb_init writes the new context pointer through this reference. A new context is
        // created on every call, even when the library is already loaded.
        PointerByReference ctx = new PointerByReference();
        check(lib.libusb_init(ctx));
        return ctx.getValue();
    }

    static int getDeviceList(Pointer ctx, PointerByReference list) throws USBException {
        // libusb_get_device_list returns either a device count or a negative error as a C long,
        // which is narrowed to int before check.
        return check(lib.libusb_get_device_list(ctx, list).intValue());
    }

    static void freeDeviceList(PointerByReference list) {
        // Skipped when the list pointer was never filled, for example after getDeviceList failed.
        // The flag 1 also unreferences each listed device.
        if (list.getValue() != null) {
            lib.libusb_free_device_list(list.getValue(), 1);
        }
    }

    static libusb_device_descriptor getDeviceDescriptor(Pointer dev) throws USBException {
        libusb_device_descriptor descriptor = new libusb_device_descriptor();
        check(lib.libusb_get_device_descriptor(dev, descriptor));
        return descriptor;
    }

    static Pointer openDevice(Pointer dev) throws USBException {
        PointerByReference handle = new PointerByReference();
        check(lib.libusb_open(dev, handle));
        return handle.getValue();
    }

    static void closeDevice(Pointer handle) {
        lib.libusb_close(handle);
    }

    static String getStringDescriptionAscii(Pointer handle, byte index) throws USBException {
        byte[] data = new byte[STRING_DESCRIPTOR_LEN];
        // The returned byte count limits the String to the bytes actually written. For example, a
        // 5-byte reply gives a 5-character string, not 256.
        int len = check(lib.libusb_get_string_descriptor_ascii(handle, index, data, data.length));
        return new String(data, 0, len, StandardCharsets.US_ASCII);
    }

    static void claimInterface(Pointer handle, int iface) throws USBException {
        // usbhid holds the interface on Linux: detach it on claim, reattach on release
        int rc = lib.libusb_set_auto_detach_kernel_driver(handle, 1);
        // Platforms without auto-detach report LIBUSB_ERROR_NOT_SUPPORTED, which is ignored so the
        // claim still runs. Any other negative code aborts before the claim.
        if (rc != USBExceptionCode.LIBUSB_ERROR_NOT_SUPPORTED.getCode()) {
            check(rc);
        }
        check(lib.libusb_claim_interface(handle, iface));
    }

    static void releaseInterface(Pointer handle, int iface) throws USBException {
        check(lib.libusb_release_interface(handle, iface));
    }

    static int bulkTransfer(Pointer handle, int endpoint, byte[] data, int off, int len, int timeout) throws USBException {
        // JNA Memory rejects a zero size, hence the minimum of one byte. The caller's range is
        // copied in before the transfer, so the same call also serves outgoing transfers.
        Memory buffer = new Memory(Math.max(len, 1));
        buffer.write(0, data, off, len);
        IntByReference transferred = new IntByReference();
        // The endpoint is narrowed to a byte as libusb expects. Its direction bit decides whether
        // data is sent or received.
        check(lib.libusb_bulk_transfer(handle, (byte) endpoint, buffer, len, transferred, timeout));
        // Only the bytes actually transferred are copied back into data at off. If 64 bytes were
        // requested and 10 arrived, only data[off] through data[off+9] change.
        buffer.read(0, data, off, transferred.getValue());
        return transferred.getValue();
    }

    /**
     * Negative values are libusb errors. Zero and positive values pass through unchanged as counts
     * or lengths.
     */
    private static int check(int rc) throws USBException {
        if (rc < 0) {
            throw new USBException(rc);
        }
        return rc;
    }
}
