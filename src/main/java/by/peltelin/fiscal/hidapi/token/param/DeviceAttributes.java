/*
 * Value holder for a device's version and label strings and its PIN and PUK code lengths. All four
 * are final and set only in the constructor, so an instance never changes after creation.
 */
package by.peltelin.fiscal.hidapi.token.param;

public class DeviceAttributes {
    private final String version;
    private final String label;
    private final int pinCodeLen;
    private final int pukCodeLen;

    public DeviceAttributes(String version, String label, int pinCodeLen, int pukCodeLen) {
        this.version = version;
        this.label = label;
        this.pinCodeLen = pinCodeLen;
        this.pukCodeLen = pukCodeLen;
    }

    public String getLabel() {
        return label;
    }

    public String getVersion() {
        return version;
    }

    public int getPinCodeLen() {
        return pinCodeLen;
    }

    public int getPukCodeLen() {
        return pukCodeLen;
    }
}
