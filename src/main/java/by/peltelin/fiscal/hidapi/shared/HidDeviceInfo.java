/*
 * Holds the IDs and descriptive strings of one HID device, set by subclasses through the protected
 * fields. The getters return the strings unchanged and widen the two IDs to unsigned ints.
 */
package by.peltelin.fiscal.hidapi.shared;

public class HidDeviceInfo {
    protected short vendorId;
    protected short productId;
    protected String serialNumberString;
    protected String manufactureString;
    protected String productString;

    public int getVendorId() {
        // The mask turns the signed short into its unsigned value, so 0xFFFF stored as -1 comes
        // back as 65535, not -1.
        return vendorId & 0xFFFF;
    }

    public int getProductId() {
        return productId & 0xFFFF;
    }

    public String getSerialNumberString() {
        return serialNumberString;
    }

    public String getManufacturerString() {
        return manufactureString;
    }

    public String getProductString() {
        return productString;
    }

    @Override
    public String toString() {
        return "HidDeviceInfo [vendorId=" + getVendorId() + ", productId=" + getProductId()
                + ", serialNumberString=" + serialNumberString + ", manufactureString=" + manufactureString
                + ", productString=" + productString + "]";
    }
}
