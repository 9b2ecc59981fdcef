package by.peltelin.fiscal.hidapi.shared;

import java.io.IOException;
import java.util.List;

/**
 * Access to the HID devices of one transport: enumeration and opening.
 */
public abstract class Backend {

    public abstract List<HidDeviceInfo> enumerateDevices();

    public abstract HidDevice openDevice(HidDeviceInfo info) throws IOException;
}
