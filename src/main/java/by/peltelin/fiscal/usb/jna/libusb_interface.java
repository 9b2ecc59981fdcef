/*
 * JNA mapping of a C struct that holds a pointer to an array of interface descriptors and the
 * number of entries in that array.
 */
package by.peltelin.fiscal.usb.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class libusb_interface extends Structure {

    /**
     * list of altsettings.<br>
     * C type : struct libusb_interface_descriptor*
     */
   public libusb_interface_descriptor.ByReference altsetting;

    /** C type : int */
       	public int num_altsetting;
	

    public libusb_interface() {
        super();
    }

    /**
     * Reads the native memory at p into the fields at once, so the values can be used as soon as
     * the constructor returns.
     */
    public libusb_interface(final Pointer p) {
        super(p);
        this.read();
    }

    /**
     * JNA lays out the fields in this order, so it must match the field order of the C struct.
     */
    protected List<String> getFieldOrder() {
        return Arrays.asList("altsetting", "num_altsetting");
    }

    public static class ByReference extends libusb_interface
    implements Structure.ByReference {
        // No additional methods
    }

    public libusb_interface[] toArray(final int size) {
        return (libusb_interface[]) super.toArray(new libusb_interface[size]);
    }
}
