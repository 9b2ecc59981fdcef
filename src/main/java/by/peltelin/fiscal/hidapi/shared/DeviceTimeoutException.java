package by.peltelin.fiscal.hidapi.shared;

import java.io.IOException;

/**
 * No report was transferred within the device timeout.
 */
public class DeviceTimeoutException extends IOException {

    public DeviceTimeoutException(String message) {
        super(message);
    }
}
