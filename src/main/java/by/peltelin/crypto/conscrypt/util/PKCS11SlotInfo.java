/*
 * Holds the details of one PKCS#11 slot: its ID, the allowed password length range, the label and
 * the device serial. Values are set once in the constructor and read through getters, and toString
 * joins the ID, label and serial into one line.
 */
package by.peltelin.crypto.conscrypt.util;

public class PKCS11SlotInfo {

    private int minPasswordLen;
    private int maxPasswordLen;
    private int slotID;
    String label;
    String serialNumber;

    public PKCS11SlotInfo(int _slotId, int _minPass, int _maxPass, String _label, String _serial) {

        this.slotID = _slotId;
        this.minPasswordLen = _minPass;
        this.maxPasswordLen = _maxPass;
        // The label is trimmed, so a null label throws NullPointerException. The serial is stored
        // as given.
        this.label = _label.trim();
        this.serialNumber = _serial;
    }

    public int getSlotID() {
        return slotID;
    }

    public int getMinPasswordLen() {
        return minPasswordLen;
    }

    public int getMaxPasswordLen() {
        return maxPasswordLen;
    }

    public String getLabel() {
        return label;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    @Override
    public String toString() {
        return "slot_id=" + this.slotID+ ",label=" + this.label + ",device_serial=" + this.serialNumber;
    }
}
