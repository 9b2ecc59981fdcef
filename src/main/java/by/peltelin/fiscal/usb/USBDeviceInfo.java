/*
 * Fills the inherited HidDeviceInfo fields from values read off a USB device, and prints them for
 * diagnostics.
 */
package by.peltelin.fiscal.usb;

import by.peltelin.fiscal.hidapi.shared.HidDeviceInfo;

public class USBDeviceInfo extends HidDeviceInfo {
    public USBDeviceInfo(String serialNumber, int vendorId, int productId, String manufacturer, String product) {
        this.serialNumberString = serialNumber;
        // Narrowing to short makes ids of 0x8000 and above negative, e.g. 0x8000 becomes -32768,
        // and toString prints that signed value.
        this.vendorId = (short) vendorId;
        this.productId = (short) productId;
        this.manufactureString = manufacturer;
        this.productString = product;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("WindowsUSBDeviceInfo [vendorId=");
        builder.append(vendorId);
        builder.append(", productId=");
        builder.append(productId);
        builder.append(", ");
        // Null strings are left out of the text entirely, while both ids always print as decimal
        // numbers.
        if (serialNumberString != null) {
            builder.append("serialNumberString=");
            builder.append(serialNumberString);
            builder.append(", ");
        }

        if (manufactureString != null) {
            builder.append("manufactureString=");
            builder.append(manufactureString);
            builder.append(", ");
        }

        if (productString != null) {
            builder.append("productString=");
            builder.append(productString);
        }
        builder.append("]");
        return builder.toString();
    }
}
