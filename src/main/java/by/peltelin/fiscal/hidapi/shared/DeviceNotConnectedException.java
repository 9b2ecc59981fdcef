package by.peltelin.fiscal.hidapi.shared;

/**
 * The device is unplugged or was closed.
 */
public class DeviceNotConnectedException extends Exception {

    public DeviceNotConnectedException(String message) {
        super(message);
    }

    public DeviceNotConnectedException(String message, Throwable cause) {
        super(message, cause);
    }
}
