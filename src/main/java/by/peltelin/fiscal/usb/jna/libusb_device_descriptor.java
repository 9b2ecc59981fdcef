/*
 * JNA mirror of libusb's C device descriptor struct. USBNative fills it through
 * libusb_get_device_descriptor and reads the vendor, product and string indexes from it.
 */
package by.peltelin.fiscal.usb.jna;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class libusb_device_descriptor extends Structure {
    public byte bLength;
    public byte bDescriptorType;
    public short bcdUSB;
    public byte bDeviceClass;
    public byte bDeviceSubClass;
    public byte bDeviceProtocol;
    public byte bMaxPacketSize0;
    public short idVendor;
    public short idProduct;
    public short bcdDevice;
    public byte iManufacturer;
    public byte iProduct;
    public byte iSerialNumber;
    public byte bNumConfigurations;

    public libusb_device_descriptor() {
        super();
    }

    /**
     * JNA lays out native memory in exactly this order, which must match the C struct. Reordering
     * or renaming an entry shifts every field read after it.
     */
    protected List<String> getFieldOrder() {
        return Arrays.asList("bLength", "bDescriptorType", "bcdUSB", "bDeviceClass", "bDeviceSubClass",
                "bDeviceProtocol", "bMaxPacketSize0", "idVendor", "idProduct", "bcdDevice", "iManufacturer",
                "iProduct", "iSerialNumber", "bNumConfigurations");
    }
}
