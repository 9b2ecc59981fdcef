package by.peltelin.fiscal.usb;

import by.peltelin.fiscal.hidapi.shared.Backend;
import by.peltelin.fiscal.hidapi.shared.HidDevice;
import by.peltelin.fiscal.hidapi.shared.HidDeviceInfo;
import by.peltelin.fiscal.usb.jna.libusb_device_descriptor;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Backend over libusb through USBNative. The native context is created on the first enumeration
 * and kept for the backend's lifetime.
 */
public class USBBackend extends Backend {
    private Pointer ctx;

    @Override
    public List<HidDeviceInfo> enumerateDevices() {
        // first invocation of the method must create native context
        if (ctx == null) {
            try {
                // create native context
                ctx = USBNative.openLibrary();
            } catch (USBException e) {
                // Native failures surface as unchecked IllegalStateException, here and below.
                throw new IllegalStateException("Unable to open native library", e);
            }
        }

        try {
            return enumerate(ctx);
        } catch (USBException e) {
            throw new IllegalStateException("Enumeration error", e);
        }
    }

    @Override
    public HidDevice openDevice(HidDeviceInfo path) throws IOException {
        // Only enumerateDevices creates the context, so it must run before any device is opened.
        if (ctx == null) {
            throw new IllegalStateException("Unable to open device. There was no enumeration");
        }

        try {
            // look up the device by vendor, product and serial number
            Pointer found = findDevice(path);
            if (found == null) {
                throw new IllegalStateException("Can't open device. Path does not exists");
            }
            return new USBDevice(path, found);
        } catch (USBException e) {
            throw new IllegalStateException("Device can't be opened", e);
        }
    }

    /**
     * Returns the first device matching vendor id, product id and serial number, already opened,
     * or null. Devices that differ or fail to open or read are closed and skipped.
     */
    private Pointer findDevice(HidDeviceInfo info) throws USBException {

        // Device pointers list
        PointerByReference list = new PointerByReference();

        // retrieve list of devices
        int count = USBNative.getDeviceList(ctx, list);
        try {
            // get array of pointers to the usb devices
            Pointer[] pointers = list.getValue().getPointerArray(0, count);
            for (Pointer dev : pointers) {
                libusb_device_descriptor descriptor = USBNative.getDeviceDescriptor(dev);

                // Masking keeps the descriptor ids unsigned, so 0x8086 compares as 32902.
                int vendorId = descriptor.idVendor & 0xFFFF;
                int productId = descriptor.idProduct & 0xFFFF;

                // filter devices by vendor-product pair
                if (vendorId != info.getVendorId() || productId != info.getProductId()) {
                    continue;
                }

                // open current device to read its value
                Pointer handle = null;
                try {
                    handle = USBNative.openDevice(dev);

                    String serialNumber = USBNative.getStringDescriptionAscii(handle, descriptor.iSerialNumber);
                    // A null serial in info never matches.
                    if (serialNumber.equals(info.getSerialNumberString())) {
                        // device has been found. Return it
                        return handle;
                    }

                    // serial number differs. Close handler and continue enumeration
                    USBNative.closeDevice(handle);
                } catch (USBException ignore) {
                    // close device handler if exception has been occurred
                    if (handle != null) {
                        USBNative.closeDevice(handle);
                    }

                    // device is skipped
                }
            }
        } finally {
            // The list is freed on every path; a returned handle stays open.
            USBNative.freeDeviceList(list);
        }

        return null;
    }

    /**
     * Every device is opened briefly to read its strings; one that can't be opened or read is left
     * out, and an opened handle is still closed.
     */
    private List<HidDeviceInfo> enumerate(Pointer ctx) throws USBException {
        List<HidDeviceInfo> infos = new ArrayList<>();

        // Device pointers list
        PointerByReference list = new PointerByReference();

        // retrieve list of devices
        int count = USBNative.getDeviceList(ctx, list);
        try {
            // get array of pointers to the usb devices
            Pointer[] pointers = list.getValue().getPointerArray(0, count);
            for (Pointer dev : pointers) {
                libusb_device_descriptor descriptor = USBNative.getDeviceDescriptor(dev);

                int vendorId = descriptor.idVendor & 0xFFFF;
                int productId = descriptor.idProduct & 0xFFFF;

                // open current device to read its value
                Pointer handle;
                try {
                    handle = USBNative.openDevice(dev);
                    try {
                        String manufacturer = USBNative.getStringDescriptionAscii(handle, descriptor.iManufacturer);
                        String product = USBNative.getStringDescriptionAscii(handle, descriptor.iProduct);
                        String serialNumber = USBNative.getStringDescriptionAscii(handle, descriptor.iSerialNumber);

                        infos.add(new USBDeviceInfo(serialNumber, vendorId, productId, manufacturer, product));
                    } finally {
                        USBNative.closeDevice(handle);
                    }
                } catch (USBException ignore) {
                    // device can't be opened or read. It is skipped
                    continue;
                }
            }
        } finally {
            USBNative.freeDeviceList(list);
        }

        return infos;
    }
}
