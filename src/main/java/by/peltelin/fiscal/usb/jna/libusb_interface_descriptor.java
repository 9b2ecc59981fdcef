/*
 * JNA mirror of libusb's C interface descriptor struct. The endpoint array and the extra bytes
 * stay raw pointers into native memory that JNA does not follow.
 */
package by.peltelin.fiscal.usb.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class libusb_interface_descriptor extends Structure {
    public byte bLength;
    public byte bDescriptorType;
    public byte bInterfaceNumber;
    public byte bAlternateSetting;
    public byte bNumEndpoints;
    public byte bInterfaceClass;
    public byte bInterfaceSubClass;
    public byte bInterfaceProtocol;
    public byte iInterface;

    /** C type : const struct libusb_endpoint_descriptor* */
    public Pointer endpoint;

    /** C type : const unsigned char* */
    public Pointer extra;

    /** C type : int */
    public int extra_length;

    public libusb_interface_descriptor() {
        super();
    }

    /**
     * Wraps existing native memory at p and reads it at once, so the Java fields hold the struct's
     * contents as soon as construction returns.
     */
    public libusb_interface_descriptor(final Pointer p) {
        super(p);
        this.read();
    }

    /**
     * The order must match the C layout. JNA derives alignment padding before the pointer fields
     * from it, so any change misplaces endpoint, extra and extra_length.
     */
    protected List<String> getFieldOrder() {
        return Arrays.asList("bLength", "bDescriptorType", "bInterfaceNumber", "bAlternateSetting", "bNumEndpoints",
                "bInterfaceClass", "bInterfaceSubClass", "bInterfaceProtocol", "iInterface", "endpoint", "extra",
                "extra_length");
    }

    /**
     * Implementing Structure.ByReference makes JNA pass or embed this struct as a pointer instead
     * of by value.
     */
    public static class ByReference extends libusb_interface_descriptor implements Structure.ByReference {
        // No additional methods
    }
}
